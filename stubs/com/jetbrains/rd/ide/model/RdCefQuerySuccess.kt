// Stand-in for the protocol's generated browser models: a query answered.
package com.jetbrains.rd.ide.model

data class RdCefQuerySuccess(val response: String) : RdCefQueryResponse()
