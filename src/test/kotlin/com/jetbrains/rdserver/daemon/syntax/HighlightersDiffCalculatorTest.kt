/*
 * Checks calculateDiff, which reads the old and new highlighters through RangeHighlighterIterator
 * and returns the removed old ones and the added new ones. highlighters builds each array from its
 * own markup model, with one text attributes key per range. diff reduces both result lists to
 * start-end pairs so the expectations read as offsets. A highlighter with the same range and key
 * on both sides appears in neither list.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey
import com.intellij.openapi.editor.impl.MarkupModelImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HighlightersDiffCalculatorTest {
  private val keyword = createTextAttributesKey("KEYWORD")
  private val name = createTextAttributesKey("IDENTIFIER")

  /** Highlighters over the given ranges, each with its keys. */
  private fun highlighters(vararg ranges: Triple<Int, Int, String>): Array<RangeHighlighter> {
    // Each call uses a fresh markup model, so old and new never share highlighter objects.
    // Matching therefore rests on ranges and keys, as the first test shows.
    val markup = MarkupModelImpl()
    ranges.forEach { (start, end, key) -> markup.addRangeHighlighter(start, end).textAttributesKeys = arrayOf(createTextAttributesKey(key)) }
    return markup.allHighlighters
  }

  private fun diff(old: Array<RangeHighlighter>, new: Array<RangeHighlighter>): Pair<List<Pair<Int, Int>>, List<Pair<Int, Int>>> {
    val (removed, added) = calculateDiff(RangeHighlighterIterator(old), RangeHighlighterIterator(new))
    return removed.map { it.startOffset to it.endOffset } to added.map { it.startOffset to it.endOffset }
  }

  @Test
  fun `diff of a document's old and new syntax highlighters`() {
    val old = highlighters(Triple(0, 3, "KEYWORD"), Triple(4, 5, "IDENTIFIER"), Triple(8, 11, "IDENTIFIER"))
    val new = highlighters(Triple(0, 3, "KEYWORD"), Triple(4, 5, "IDENTIFIER"), Triple(8, 15, "IDENTIFIER"))
    // Only the third highlighter changed, its end moving from 11 to 15. So 8..11 is removed and
    // 8..15 added, while the two equal ones are left out.
    assertEquals(listOf(8 to 11) to listOf(8 to 15), diff(old, new))
    // Iterating the new highlighters gives the keyword followed by the two identifiers, each
    // carrying the single key set by highlighters.
    assertEquals(listOf(keyword, name, name), RangeHighlighterIterator(new).toList().map { it.textAttributesKeys!!.single() })
  }

  @Test
  fun `removed, added and moved highlighters`() {
    val a = Triple(0, 3, "KEYWORD")
    val b = Triple(4, 6, "IDENTIFIER")
    assertEquals(listOf(4 to 6) to emptyList<Pair<Int, Int>>(), diff(highlighters(a, b), highlighters(a)))
    assertEquals(emptyList<Pair<Int, Int>>() to listOf(4 to 6), diff(highlighters(a), highlighters(a, b)))
    // A highlighter moved by one offset counts as a removal plus an addition, not an update.
    assertEquals(listOf(4 to 6) to listOf(5 to 7), diff(highlighters(a, b), highlighters(a, Triple(5, 7, "IDENTIFIER"))))
    // One range split in two, and two joined into one
    assertEquals(listOf(0 to 6) to listOf(0 to 3, 3 to 6),
                 diff(highlighters(Triple(0, 6, "KEYWORD")), highlighters(a, Triple(3, 6, "KEYWORD"))))
    assertEquals(listOf(0 to 3, 3 to 6) to listOf(0 to 6),
                 diff(highlighters(a, Triple(3, 6, "KEYWORD")), highlighters(Triple(0, 6, "KEYWORD"))))
  }

  @Test
  fun `same range with other keys is replaced, both empty give nothing`() {
    // The range 4..6 is equal on both sides, but the key differs, so the range is still both
    // removed and added.
    assertEquals(listOf(4 to 6) to listOf(4 to 6), diff(highlighters(Triple(4, 6, "IDENTIFIER")), highlighters(Triple(4, 6, "KEYWORD"))))
    val (removed, added) = calculateDiff(RangeHighlighterIterator(emptyArray()), RangeHighlighterIterator(emptyArray()))
    assertTrue(removed.isEmpty() && added.isEmpty())
  }
}
