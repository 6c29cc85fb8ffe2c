// Stand-in for the protocol's generated model: every highlighter of a document's markup, or of one editor's.
package com.jetbrains.rd.ide.model

data class RdMarkupState(val documentId: RdDocumentId, val textControlId: TextControlId?, val highlighters: List<RdHighlighter>) : RdPatchChange()
