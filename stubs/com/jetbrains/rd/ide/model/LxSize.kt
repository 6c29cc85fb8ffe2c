// Stand-in for the protocol's generated Lux model: a size.
package com.jetbrains.rd.ide.model

data class LxSize(val width: Int, val height: Int)
