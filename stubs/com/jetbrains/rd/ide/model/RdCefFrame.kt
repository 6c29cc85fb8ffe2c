// Stand-in for the protocol's generated browser models: the frame a query comes from.
package com.jetbrains.rd.ide.model

data class RdCefFrame(val identifier: String, val name: String, val url: String)
