package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession

/** The ids under which a client knows the host's actions: the ids they are registered under. */
object BackendActionIdProvider {
  fun getId(action: AnAction, @Suppress("UNUSED_PARAMETER") session: ClientAppSession): String? = ActionManager.getInstance().getId(action)
}
