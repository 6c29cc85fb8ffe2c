// Stand-in for the protocol's generated browser models: a query that a page's JavaScript sends.
package com.jetbrains.rd.ide.model

data class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame)
