// Stand-in for the host IDE's colour scheme manager: one global scheme, holding link attributes.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class EditorColorsManager private constructor() {
  val globalScheme = EditorColorsScheme().apply {
    setAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES, TextAttributes(Color.BLUE, effectColor = Color.BLUE))
    setAttributes(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES, TextAttributes(Color.MAGENTA, effectColor = Color.MAGENTA))
  }

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
