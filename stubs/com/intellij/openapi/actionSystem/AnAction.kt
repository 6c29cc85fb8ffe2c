// Stand-in for the host IDE's actions.
package com.intellij.openapi.actionSystem

abstract class AnAction {
  var shortcutSet: ShortcutSet? = null
}
