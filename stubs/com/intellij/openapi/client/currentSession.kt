// Stand-in for the host IDE's session of the current client id.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application

val Application.currentSession: ClientAppSession
  get() = ClientSessionsManager.getAppSession(ClientId.current) ?: error("No session for ${ClientId.current}")
