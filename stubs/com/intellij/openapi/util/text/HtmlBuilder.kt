// Stand-in for the host IDE's HTML builder: appends escaped text and chunks, then wraps them in an element.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val chunks = ArrayList<HtmlChunk>()

  fun append(text: String): HtmlBuilder = append(HtmlChunk.text(text))

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { chunks.add(chunk) }

  fun br(): HtmlBuilder = append(HtmlChunk.br())

  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.children(chunks)
}
