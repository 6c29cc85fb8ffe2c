// Stand-in for the host IDE's intention preview: what applying an action (or a completion item) would do to a text,
// shown as the text before and after, or nothing to show.
package com.intellij.codeInsight.intention.preview

interface IntentionPreviewInfo {
  class CustomDiff(val originalText: String, val modifiedText: String) : IntentionPreviewInfo

  companion object {
    val EMPTY: IntentionPreviewInfo = object : IntentionPreviewInfo {}
  }
}
