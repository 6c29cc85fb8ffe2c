// Stand-in for the protocol's generated Lux model: the kinds of window events.
package com.jetbrains.rd.ide.model

enum class LxWindowEventType { GainedFocus, LostFocus, Activated, Deactivated }
