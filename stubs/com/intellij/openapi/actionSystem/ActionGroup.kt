// Stand-in for the host IDE's action groups: actions that hold other actions.
package com.intellij.openapi.actionSystem

abstract class ActionGroup : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
