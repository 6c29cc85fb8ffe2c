// Stand-in for the protocol's generated Lux model: the kinds of key events.
package com.jetbrains.rd.ide.model

enum class LxKeyEventType { Pressed, Released, Typed }
