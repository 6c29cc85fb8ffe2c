// Stand-in for the host platform's text of a shortcut set: one text per keystroke, such as "Ctrl+Shift+F".
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.InputEvent
import java.awt.event.KeyEvent

fun getStringPresentation(shortcutSet: ShortcutSet): List<String> = shortcutSet.keyStrokes.map {
  (InputEvent.getModifiersExText(it.modifiers).takeIf(String::isNotEmpty)?.let { modifiers -> "$modifiers+" } ?: "") +
  KeyEvent.getKeyText(it.keyCode)
}
