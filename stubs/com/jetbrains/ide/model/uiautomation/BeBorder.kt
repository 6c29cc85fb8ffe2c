// Stand-in for the protocol's generated Be UI model: a border around a control.
package com.jetbrains.ide.model.uiautomation

abstract class BeBorder
