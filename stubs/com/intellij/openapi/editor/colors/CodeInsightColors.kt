// Stand-in for the host IDE's code insight text attributes keys.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey

object CodeInsightColors {
  @JvmField
  val HYPERLINK_ATTRIBUTES = createTextAttributesKey("CTRL_CLICKABLE")

  @JvmField
  val FOLLOWED_HYPERLINK_ATTRIBUTES = createTextAttributesKey("FOLLOWED_HYPERLINK_ATTRIBUTES")
}
