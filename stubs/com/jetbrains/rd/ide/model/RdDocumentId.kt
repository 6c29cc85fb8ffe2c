// Stand-in for the protocol's generated model: the id under which a client knows a document.
package com.jetbrains.rd.ide.model

data class RdDocumentId(val id: Int)
