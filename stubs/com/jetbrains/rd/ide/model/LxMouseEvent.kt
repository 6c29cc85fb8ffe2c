// Stand-in for the protocol's generated Lux model: a mouse event (buttons as AWT numbers them).
package com.jetbrains.rd.ide.model

class LxMouseEvent(
  val type: LxMouseEventType,
  x: Int,
  y: Int,
  val button: Int,
  val clickCount: Int,
  modifiers: Int,
) : LxMouseEventBase(x, y, modifiers)
