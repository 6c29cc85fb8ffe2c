// Stand-in for the host IDE's colour scheme manager: one global scheme.
package com.intellij.openapi.editor.colors

class EditorColorsManager private constructor() {
  val globalScheme = EditorColorsScheme()

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
