package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Serves a client session's requests about the host's actions. */
class BackendAsyncActionHost {
  /**
   * The control of the requested action: a button with the action's presentation, updated for the place, that
   * performs the action when the client clicks it while [lifetime] lasts.
   */
  suspend fun getComponent(lifetime: Lifetime, request: ActionComponentRequest): BeControl = withContext(Dispatchers.EDT) {
    val action = ActionManager.getInstance().getAction(request.actionId)
                 ?: throw IllegalArgumentException("No action is registered under ${request.actionId}")
    val presentation = action.templatePresentation.clone()
    action.update(AnActionEvent(presentation, request.place))
    BeButton(presentation.text.orEmpty()).also { button ->
      button.enabled.set(presentation.isEnabled)
      button.click.advise(lifetime) { action.actionPerformed(AnActionEvent(presentation.clone(), request.place)) }
    }
  }
}
