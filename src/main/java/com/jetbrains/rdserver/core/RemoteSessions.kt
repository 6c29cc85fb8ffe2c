package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol

/** The session of a remote client connected over [protocol]. */
class RemoteAppSessionImpl(clientId: ClientId, type: ClientType, val protocol: IProtocol) : ClientAppSession(clientId, type)

/** A remote client's session in one of the host's projects. */
class RemoteProjectSessionImpl(appSession: RemoteAppSessionImpl, project: Project) : ClientProjectSession(appSession, project)

val ClientAppSession.protocol: IProtocol
  get() = (this as RemoteAppSessionImpl).protocol
