/*
 * Walks a sorted copy of the highlighters by index, giving each one's range and text attributes
 * keys until the index passes the end; dispose empties the list, so atEnd turns true.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter

/** Walks range highlighters by start, then end, with the text attributes keys they carry. */
class RangeHighlighterIterator(highlighters: Array<RangeHighlighter>) : THighlighterIterator<RangeHighlighter> {
  private var rest = highlighters.sortedWith(compareBy({ it.startOffset }, { it.endOffset }))
  private var index = 0

  /**
   * Valid only while atEnd is false; past the end the list lookup throws.
   */
  override val current: RangeHighlighter get() = rest[index]
  override val start: Int get() = current.startOffset
  override val end: Int get() = current.endOffset
  override val textAttributesKeys: Array<TextAttributesKey> get() = current.textAttributesKeys ?: emptyArray()

  override fun atEnd() = index >= rest.size

  override fun advance() {
    index++
  }

  override fun dispose() {
    rest = emptyList()
    index = 0
  }
}
