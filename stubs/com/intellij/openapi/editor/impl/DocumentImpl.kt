// Stand-in for the host IDE's document: text split into lines ("\n", or with acceptSlashR also "\r\n" and "\r").
package com.intellij.openapi.editor.impl

class DocumentImpl(text: CharSequence, acceptSlashR: Boolean = false) {
  val text: String = text.toString()

  private val lineStarts: List<Int> = buildList {
    add(0)
    var i = 0
    while (i < this@DocumentImpl.text.length) {
      val c = this@DocumentImpl.text[i]
      if (c == '\n' || (acceptSlashR && c == '\r')) {
        if (c == '\r' && this@DocumentImpl.text.getOrNull(i + 1) == '\n') i++
        add(i + 1)
      }
      i++
    }
  }

  var isWritable: Boolean = true
    private set

  val lineCount: Int get() = lineStarts.size

  fun setReadOnly(isReadOnly: Boolean) {
    isWritable = !isReadOnly
  }

  fun getLineStartOffset(line: Int): Int = lineStarts[line]

  fun getLineEndOffset(line: Int): Int {
    if (line + 1 == lineStarts.size) return text.length
    var end = lineStarts[line + 1]
    while (end > lineStarts[line] && (text[end - 1] == '\n' || text[end - 1] == '\r')) end--
    return end
  }
}
