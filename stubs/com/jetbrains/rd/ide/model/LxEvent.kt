// Stand-in for the protocol's generated Lux model: an input event a client sends to one of its Lux panels.
package com.jetbrains.rd.ide.model

abstract class LxEvent
