// Stand-in for the protocol's generated browser models: a query failed, or taken by no handler.
package com.jetbrains.rd.ide.model

data class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse()
