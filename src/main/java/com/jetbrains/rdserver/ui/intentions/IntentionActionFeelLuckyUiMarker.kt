package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

/** The client's run of an intention chosen in its Alt+Enter menu, known by the class of the intention it runs. */
class IntentionActionFeelLuckyUiMarker private constructor(val intentionClass: String) : BackendFeelLuckyUiHelper.Marker {
  companion object {
    fun createToken(action: IntentionAction): IntentionActionFeelLuckyUiMarker =
      IntentionActionFeelLuckyUiMarker(IntentionActionDelegate.unwrap(action).javaClass.name)
  }
}
