// Stand-in for the host IDE's markup model implementation: keeps its highlighters in the order they were added.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class MarkupModelImpl : MarkupModel {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighter>()

  override fun addRangeHighlighter(startOffset: Int, endOffset: Int): RangeHighlighter =
    Highlighter(startOffset, endOffset).also { highlighters.add(it) }

  override fun getAllHighlighters(): Array<RangeHighlighter> = highlighters.toTypedArray()

  /**
   * Offsets stay fixed here; the host IDE's highlighters move with document edits and can be
   * removed.
   */
  private class Highlighter(private val start: Int, private val end: Int) : UserDataHolderBase(), RangeHighlighter {
    override fun getStartOffset() = start
    override fun getEndOffset() = end
    override fun toString() = "RangeHighlighter($start, $end)"
  }
}
