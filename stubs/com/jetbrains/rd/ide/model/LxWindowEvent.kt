// Stand-in for the protocol's generated Lux model: a window event, with the window on the other side of the change,
// if any.
package com.jetbrains.rd.ide.model

data class LxWindowEvent(val type: LxWindowEventType, val opposite: LxWindowRef? = null) : LxEvent()
