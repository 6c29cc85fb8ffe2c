// Stand-in for the host IDE's action group holding a list of actions.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup : ActionGroup() {
  private val actions = ArrayList<AnAction>()

  fun removeAll() = actions.clear()

  fun addAll(vararg actions: AnAction) {
    this.actions.addAll(actions)
  }
}
