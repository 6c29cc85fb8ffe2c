// Stand-in for the protocol's generated Lux model: the id of a local component within its panel.
package com.jetbrains.rd.ide.model

data class LxLocalComponentId(val id: Int)
