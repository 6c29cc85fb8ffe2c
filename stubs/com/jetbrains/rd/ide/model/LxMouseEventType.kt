// Stand-in for the protocol's generated Lux model: the kinds of mouse events.
package com.jetbrains.rd.ide.model

enum class LxMouseEventType { Pressed, Released, Clicked, Moved, Dragged, Entered, Exited }
