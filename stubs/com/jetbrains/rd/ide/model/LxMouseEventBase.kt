// Stand-in for the protocol's generated Lux model: the mouse events, at a point of the panel (modifiers as AWT's
// extended ones).
package com.jetbrains.rd.ide.model

abstract class LxMouseEventBase(val x: Int, val y: Int, val modifiers: Int) : LxEvent()
