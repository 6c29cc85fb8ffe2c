// Stand-in for the protocol's generated Be UI model: a size in unscaled pixels.
package com.jetbrains.ide.model.uiautomation

data class BeSize(val width: Int, val height: Int)
