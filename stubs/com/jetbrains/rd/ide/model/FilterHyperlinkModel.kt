// Stand-in for the protocol's generated console filter models: a hyperlink range, which the client may ask to follow.
package com.jetbrains.rd.ide.model

data class FilterHyperlinkModel(
  val navigationTransparent: Boolean,
  override val textAttributesKey: TextAttributesKeyModel,
  val id: Long,
  val properties: HighlighterProperties,
  override val start: Int,
  override val end: Int,
) : FilterHighlighterModelBase()
