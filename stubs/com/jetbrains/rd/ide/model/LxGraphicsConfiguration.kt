// Stand-in for the protocol's generated Lux model: the client screen's graphics configuration: bounds and scale.
package com.jetbrains.rd.ide.model

data class LxGraphicsConfiguration(val bounds: LxRectangle, val scale: Double)
