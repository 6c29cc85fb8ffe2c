// Stand-in for the protocol's generated Lux model: a point.
package com.jetbrains.rd.ide.model

data class LxPoint(val x: Double, val y: Double)
