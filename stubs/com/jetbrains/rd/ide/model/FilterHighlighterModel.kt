// Stand-in for the protocol's generated console filter models: a highlighted range that links nowhere.
package com.jetbrains.rd.ide.model

data class FilterHighlighterModel(
  override val textAttributesKey: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterProperties,
  override val start: Int,
  override val end: Int,
) : FilterHighlighterModelBase()
