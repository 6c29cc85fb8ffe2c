// Stand-in for the protocol's generated Lux model: a reference to a window as the client knows it.
package com.jetbrains.rd.ide.model

abstract class LxWindowRef
