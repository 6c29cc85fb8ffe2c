package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

/**
 * Knows, for one client, which of the client's interactions the backend is serving while it runs (an intention
 * chosen in the Alt+Enter menu, a popup the client closed), so that the UI this brings up can be told apart.
 */
class BackendFeelLuckyUiHelper {
  /** An interaction of the client. */
  interface Marker

  var currentMarker: Marker? = null
    private set

  fun <T> executeWithUiInteractionMarker(marker: Marker, action: () -> T): T {
    val previous = currentMarker
    currentMarker = marker
    try {
      return action()
    }
    finally {
      currentMarker = previous
    }
  }

  /** Runs [action] as [marker], unless it runs inside another interaction already: then as part of that one. */
  fun tryExecuteWithUiInteractionMarker(marker: Marker, action: () -> Unit) {
    if (currentMarker != null) action() else executeWithUiInteractionMarker(marker, action)
  }

  /** Creates the component popup that [create] makes. */
  fun allowComponentPopup(create: () -> Any?): Any? = create()

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.service()
  }
}
