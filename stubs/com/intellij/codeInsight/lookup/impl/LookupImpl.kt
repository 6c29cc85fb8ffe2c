// Stand-in for the host IDE's completion popup (lookup): the items offered for the prefix typed, one of them selected.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupElement

class LookupImpl(val items: List<LookupElement>, private val prefix: String) {
  var currentItem: LookupElement? = items.firstOrNull()

  /** The part of [element] typed so far. */
  fun itemPattern(element: LookupElement): String = if (element.lookupString.startsWith(prefix)) prefix else ""
}
