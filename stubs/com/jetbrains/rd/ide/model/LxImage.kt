// Stand-in for the protocol's generated Lux model: an image sent to the client: its size and ARGB pixels.
package com.jetbrains.rd.ide.model

class LxImage(val width: Int, val height: Int, val pixels: IntArray)
