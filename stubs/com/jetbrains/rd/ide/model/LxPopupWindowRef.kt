// Stand-in for the protocol's generated Lux model: a reference to a popup window by its id.
package com.jetbrains.rd.ide.model

data class LxPopupWindowRef(val id: Int) : LxWindowRef()
