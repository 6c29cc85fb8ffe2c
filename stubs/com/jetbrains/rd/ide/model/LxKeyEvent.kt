// Stand-in for the protocol's generated Lux model: a key event (key code and modifiers as AWT numbers them).
package com.jetbrains.rd.ide.model

data class LxKeyEvent(
  val type: LxKeyEventType,
  val keyCode: Int,
  val keyChar: Char,
  val modifiers: Int = 0,
) : LxEvent()
