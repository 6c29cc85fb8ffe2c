// Stand-in for the host IDE's error of a settings page that can't apply its changes: a message and a title.
package com.intellij.openapi.options

import com.intellij.openapi.util.text.HtmlChunk

open class ConfigurationException(message: String?, val title: String = "Cannot apply settings") : Exception(message) {
  val messageHtml: HtmlChunk get() = HtmlChunk.text(message.orEmpty())
}
