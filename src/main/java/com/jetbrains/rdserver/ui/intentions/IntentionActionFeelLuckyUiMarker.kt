package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

/** The client's run of an intention chosen in its Alt+Enter menu. */
class IntentionActionFeelLuckyUiMarker private constructor() : BackendFeelLuckyUiHelper.Marker {
  companion object {
    fun createToken(@Suppress("UNUSED_PARAMETER") action: IntentionAction): IntentionActionFeelLuckyUiMarker = IntentionActionFeelLuckyUiMarker()
  }
}
