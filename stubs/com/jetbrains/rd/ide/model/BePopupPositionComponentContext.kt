// Stand-in for the protocol's model of a popup placed against a component.
package com.jetbrains.rd.ide.model

data class BePopupPositionComponentContext(val point: BePopupRelativePoint) : BePopupPositionContext()
