package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service

/** What a client may do in a project: its owner's clients may write files, a guest may not. */
class ClientPermissionManager(private val session: ClientProjectSession) {
  fun hasFileWriteAccess(): Boolean = session.isOwner

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = session.service()
  }
}
