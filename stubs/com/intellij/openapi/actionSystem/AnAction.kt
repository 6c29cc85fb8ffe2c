// Stand-in for the host IDE's actions: each has a template presentation, is updated for an event, then performed.
package com.intellij.openapi.actionSystem

abstract class AnAction(text: String? = null) {
  val templatePresentation: Presentation = Presentation(text)

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  var shortcutSet: ShortcutSet? = null
}
