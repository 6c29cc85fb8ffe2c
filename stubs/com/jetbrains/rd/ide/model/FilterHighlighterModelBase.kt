// Stand-in for the protocol's generated console filter models: a highlighted range of console text.
package com.jetbrains.rd.ide.model

abstract class FilterHighlighterModelBase {
  abstract val textAttributesKey: TextAttributesKeyModel
  abstract val start: Int
  abstract val end: Int
}
