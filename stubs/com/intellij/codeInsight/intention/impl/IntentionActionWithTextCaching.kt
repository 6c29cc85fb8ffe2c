// Stand-in for the host IDE's intention found at the caret: the action, its sub-options and the offset it fixes.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ShortcutSet

class IntentionActionWithTextCaching(
  val action: IntentionAction,
  val optionActions: List<IntentionAction> = emptyList(),
  val fixOffset: Int = -1,
) {
  companion object {
    /** The shortcut of an intention that is an action too. */
    @JvmStatic
    fun getShortcutSet(action: IntentionAction): ShortcutSet? = (IntentionActionDelegate.unwrap(action) as? AnAction)?.shortcutSet
  }
}
