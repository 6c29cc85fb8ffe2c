// Stand-in for the host IDE's console hyperlink support: the text of one line of a document.
package com.intellij.execution.impl

import com.intellij.openapi.editor.impl.DocumentImpl

object EditorHyperlinkSupport {
  fun getLineText(document: DocumentImpl, lineNumber: Int, includeEol: Boolean): String {
    val end = if (includeEol && lineNumber + 1 < document.lineCount) document.getLineStartOffset(lineNumber + 1)
              else document.getLineEndOffset(lineNumber)
    return document.text.substring(document.getLineStartOffset(lineNumber), end)
  }
}
