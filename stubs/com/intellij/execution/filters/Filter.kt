// Stand-in for the host IDE's console filter: it finds the ranges of one line of console text to highlight or to
// link, offsets counted in the whole text (the line ends at entireLength).
package com.intellij.execution.filters

import com.intellij.openapi.editor.markup.TextAttributes

interface Filter {
  fun applyFilter(line: String, entireLength: Int): Result?

  open class Result(val resultItems: List<ResultItem>)

  open class ResultItem(
    val highlightStartOffset: Int,
    val highlightEndOffset: Int,
    val hyperlinkInfo: HyperlinkInfo?,
    val highlightAttributes: TextAttributes? = null,
    val followedHyperlinkAttributes: TextAttributes? = null,
  )
}
