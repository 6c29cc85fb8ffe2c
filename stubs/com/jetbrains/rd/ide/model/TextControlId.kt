// Stand-in for the protocol's generated model: the id under which a client knows an editor (a text control) of a document.
package com.jetbrains.rd.ide.model

data class TextControlId(val documentId: RdDocumentId, val editorId: Int)
