// Stand-in for the protocol's generated Lux model: a reference to a client window that is not a Lux one.
package com.jetbrains.rd.ide.model

class LxNonLuxWindowRef : LxWindowRef()
