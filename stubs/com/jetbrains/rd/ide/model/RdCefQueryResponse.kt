// Stand-in for the protocol's generated browser models: the answer to a query.
package com.jetbrains.rd.ide.model

sealed class RdCefQueryResponse
