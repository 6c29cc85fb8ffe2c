// Stand-in for the protocol's generated Lux model: a reference to the IDE's main frame.
package com.jetbrains.rd.ide.model

class LxIdeFrameRef : LxWindowRef()
