package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

/**
 * Knows, for one client, which of the client's interactions the backend is serving while it runs (an intention
 * chosen in the Alt+Enter menu, a popup the client closed), and whether a component popup may be created as a plain
 * one meanwhile, so that the UI this brings up can be told apart.
 */
class BackendFeelLuckyUiHelper {
  /** An interaction of the client. */
  interface Marker

  var currentMarker: Marker? = null
    private set
  var isComponentPopupAllowed = false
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

  fun allowComponentPopup(create: () -> Any?): Any? {
    val previous = isComponentPopupAllowed
    isComponentPopupAllowed = true
    try {
      return create()
    }
    finally {
      isComponentPopupAllowed = previous
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.service()
  }
}
