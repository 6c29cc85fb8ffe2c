package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.BePopupUiModel
import com.jetbrains.rd.ide.model.getBePopupUiModel
import com.jetbrains.rdserver.core.protocol

/** A remote client's popup model: the popups the backend shows on that client. */
class BackendPopupModelHost(session: ClientAppSession) {
  val uiModel: BePopupUiModel = session.protocol.getBePopupUiModel()

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.service()
  }
}
