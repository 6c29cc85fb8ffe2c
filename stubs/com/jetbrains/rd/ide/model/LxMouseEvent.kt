// Stand-in for the protocol's generated Lux model: a mouse event (buttons as AWT numbers them).
package com.jetbrains.rd.ide.model

class LxMouseEvent(
  val type: LxMouseEventType,
  x: Int,
  y: Int,
  val button: Int = 0,
  val clickCount: Int = 0,
  modifiers: Int = 0,
) : LxMouseEventBase(x, y, modifiers)
