// Stand-in for the protocol's generated model: a document's whole text.
package com.jetbrains.rd.ide.model

data class RdDocumentText(val documentId: RdDocumentId, val text: String) : RdPatchChange()
