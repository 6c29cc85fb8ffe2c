// Stand-in for the protocol's model of an icon.
package com.jetbrains.ide.model.uiautomation

data class IconModel(val description: String, val width: Int, val height: Int)
