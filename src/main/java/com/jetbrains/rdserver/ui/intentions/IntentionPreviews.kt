package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo

/** The preview in the form the client shows, or null for one it has no form for (such as nothing to show). */
fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = when (this) {
  is IntentionPreviewInfo.CustomDiff -> RdIntentionPreviewInfo(originalText, modifiedText)
  else -> null
}
