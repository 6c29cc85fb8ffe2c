// Stand-in for the host IDE's HTML chunks: escaped text, or an element with children.
package com.intellij.openapi.util.text

abstract class HtmlChunk {
  class Text internal constructor(private val text: String) : HtmlChunk() {
    /**
     * This stub escapes only &, < and >; the platform's text chunk also escapes quotes.
     */
    override fun toString() = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
  }

  class Element internal constructor(private val tag: String, private val children: List<HtmlChunk>) : HtmlChunk() {
    fun children(chunks: List<HtmlChunk>): Element = Element(tag, children + chunks)

    override fun toString() = if (children.isEmpty()) "<$tag/>" else "<$tag>${children.joinToString("")}</$tag>"
  }

  companion object {
    @JvmStatic
    fun text(text: String): HtmlChunk = Text(text)

    @JvmStatic
    fun html(): Element = Element("html", emptyList())

    @JvmStatic
    fun br(): Element = Element("br", emptyList())
  }
}
