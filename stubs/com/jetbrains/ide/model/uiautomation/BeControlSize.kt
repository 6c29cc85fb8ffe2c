// Stand-in for the protocol's model of a control's size; the base one leaves the size to the client's layout.
package com.jetbrains.ide.model.uiautomation

open class BeControlSize
