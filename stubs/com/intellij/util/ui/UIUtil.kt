// Stand-in for the host IDE's text helpers for mnemonics: '&' marks the mnemonic character ("&&" is a plain '&').
package com.intellij.util.ui

object UIUtil {
  private fun mnemonicMarker(text: String): Int {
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

  /** The index of the mnemonic character in the text once the marker is removed, or -1. */
  @JvmStatic
  fun getDisplayMnemonicIndex(text: String): Int = mnemonicMarker(text)

  @JvmStatic
  fun removeMnemonic(text: String): String {
    val marker = mnemonicMarker(text)
    return if (marker < 0) text else text.removeRange(marker, marker + 1)
  }
}
