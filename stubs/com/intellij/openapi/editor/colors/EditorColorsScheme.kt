// Stand-in for the host IDE's colour scheme: the text attributes it gives each key.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.util.concurrent.ConcurrentHashMap

class EditorColorsScheme {
  private val attributes = ConcurrentHashMap<TextAttributesKey, TextAttributes>()

  fun setAttributes(key: TextAttributesKey, textAttributes: TextAttributes) {
    attributes[key] = textAttributes
  }

  /** The key this scheme gives [textAttributes] to, if any. */
  fun tryRecoverKey(textAttributes: TextAttributes?): TextAttributesKey? =
    if (textAttributes == null) null else attributes.entries.firstOrNull { it.value == textAttributes }?.key
}
