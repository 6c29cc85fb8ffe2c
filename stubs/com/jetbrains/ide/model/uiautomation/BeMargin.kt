// Stand-in for the protocol's generated Be UI model: a margin in unscaled pixels.
package com.jetbrains.ide.model.uiautomation

data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)
