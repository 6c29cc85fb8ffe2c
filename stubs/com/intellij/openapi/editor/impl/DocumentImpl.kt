// Stand-in for the host IDE's document: text split into lines ("\n", or with acceptSlashR also "\r\n" and "\r").
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence, acceptSlashR: Boolean = false) : Document {
  private val content: String = text.toString()

  override fun getText(): String = content

  private val lineStarts: List<Int> = buildList {
    add(0)
    var i = 0
    while (i < content.length) {
      val c = content[i]
      if (c == '\n' || (acceptSlashR && c == '\r')) {
        if (c == '\r' && content.getOrNull(i + 1) == '\n') i++
        add(i + 1)
      }
      i++
    }
  }

  val lineCount: Int get() = lineStarts.size

  /** The text here never changes, so there is nothing to forbid. */
  @Suppress("UNUSED_PARAMETER")
  fun setReadOnly(isReadOnly: Boolean) {
  }

  fun getLineStartOffset(line: Int): Int = lineStarts[line]

  fun getLineEndOffset(line: Int): Int {
    if (line + 1 == lineStarts.size) return content.length
    var end = lineStarts[line + 1]
    while (end > lineStarts[line] && (content[end - 1] == '\n' || content[end - 1] == '\r')) end--
    return end
  }
}
