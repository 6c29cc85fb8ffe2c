// Stand-in for the protocol's generated Lux model: a mouse cursor, by AWT's cursor type.
package com.jetbrains.rd.ide.model

data class LxCursor(val type: Int)
