// Stand-in for the host IDE's intentions found at the caret, by kind; an item's icon is its action's own.
package com.intellij.codeInsight.intention.impl

import com.intellij.openapi.util.Iconable
import javax.swing.Icon

class CachedIntentions {
  val errorFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val inspectionFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val intentions: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val gutters: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val notifications: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()

  val allActions: List<IntentionActionWithTextCaching>
    get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(value: IntentionActionWithTextCaching): Icon? = (value.action as? Iconable)?.getIcon(0)
}
