package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.HighlighterProperties

/** The properties of the highlighters that the backend sends the client. */
object BackendHighlighterRegistrationsHost {
  /** Above syntax highlighting. */
  private const val DEFAULT_LAYER = 2000

  /** The properties of a highlighter of [key] that nothing registers otherwise: exact range, growing on neither side. */
  @Suppress("UNUSED_PARAMETER")
  fun createDefaultProperties(key: TextAttributesKey): HighlighterProperties =
    HighlighterProperties(DEFAULT_LAYER, exactRange = true, greedyToLeft = false, greedyToRight = false)
}
