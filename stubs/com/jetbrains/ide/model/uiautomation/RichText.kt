// Stand-in for the protocol's generated Be UI model: text in parts, each with its own foreground colour (RGB) or the
// default one.
package com.jetbrains.ide.model.uiautomation

data class RichText(val parts: List<Part>) {
  data class Part(val text: String, val foreground: Int?)
}
