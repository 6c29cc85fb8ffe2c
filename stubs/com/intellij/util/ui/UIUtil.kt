// Stand-in for the host IDE's UI helpers: marks kept as client properties of the component; mnemonics in text,
// where '&' marks the mnemonic character ("&&" is a plain '&').
package com.intellij.util.ui

import java.awt.Component
import javax.swing.JComponent

object UIUtil {
  @JvmStatic
  fun markAsShowing(component: JComponent, value: Boolean) = component.putClientProperty("UIUtil.markAsShowing", if (value) true else null)

  @JvmStatic
  fun setFosterParent(component: JComponent, parent: Component?) = component.putClientProperty("UIUtil.fosterParent", parent)

  /** The index of the mnemonic character in the text once the marker is removed, or -1. */
  @JvmStatic
  fun getDisplayMnemonicIndex(text: String): Int {
    var i = 0
    while (i < text.length - 1) {
      if (text[i] == '&') {
        if (text[i + 1] != '&') return i
        i++
      }
      i++
    }
    return -1
  }

  @JvmStatic
  fun removeMnemonic(text: String): String {
    val marker = getDisplayMnemonicIndex(text)
    return if (marker < 0) text else text.removeRange(marker, marker + 1)
  }
}
