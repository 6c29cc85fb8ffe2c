// Stand-in for the protocol's generated icon model: the icon's size and its pixels (ARGB, row by row).
package com.jetbrains.rd.ide.model

class IconModel(val width: Int, val height: Int, val pixels: IntArray)
