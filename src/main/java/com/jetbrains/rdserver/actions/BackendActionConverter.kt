package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.ActionModel

/** Turns the host's actions into the models [session]'s client shows. */
class BackendActionConverter(private val session: ClientAppSession) {
  /** How the actions of one request are converted. */
  class Options

  /** The model of [action], or null for an action the client can't know: one registered under no id. */
  fun createModel(action: AnAction, @Suppress("UNUSED_PARAMETER") options: Options): ActionModel? {
    val id = BackendActionIdProvider.getId(action, session) ?: return null
    return ActionModel(id, action is ActionGroup)
  }
}
