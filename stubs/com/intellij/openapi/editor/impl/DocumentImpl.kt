// Stand-in for the host IDE's document implementation: holds its text.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(private val text: CharSequence, @Suppress("UNUSED_PARAMETER") acceptSlashR: Boolean = false) : Document {
  override fun getText(): String = text.toString()
}
