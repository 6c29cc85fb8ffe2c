// Stand-in for the protocol's model of a popup placed at a point of the screen.
package com.jetbrains.rd.ide.model

data class BePopupPositionScreenPointContext(val x: Int, val y: Int) : BePopupPositionContext()
