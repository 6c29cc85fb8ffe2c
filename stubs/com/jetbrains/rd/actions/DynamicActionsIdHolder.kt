// Stand-in for the host platform's per-client ids of actions registered under no id: one id per action, made on request.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import java.util.IdentityHashMap

class DynamicActionsIdHolder {
  private val ids = IdentityHashMap<AnAction, String>()

  fun getOrCreateId(action: AnAction): String = synchronized(ids) { ids.getOrPut(action) { "dynamic.${ids.size + 1}" } }
}
