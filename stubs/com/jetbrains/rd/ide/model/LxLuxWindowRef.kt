// Stand-in for the protocol's generated Lux model: a reference to a Lux window by its id.
package com.jetbrains.rd.ide.model

data class LxLuxWindowRef(val id: Int) : LxWindowRef()
