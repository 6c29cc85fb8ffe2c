package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.extensions.PluginDescriptor
import com.jetbrains.rd.framework.IProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The session of a remote client connected over [protocol]. */
class RemoteAppSessionImpl(clientId: ClientId, type: ClientType, val protocol: IProtocol) : ClientAppSession(clientId, type)

/** A remote client's session in one of the host's projects. */
class RemoteProjectSessionImpl(appSession: RemoteAppSessionImpl, project: Project) : ClientProjectSession(appSession, project) {
  /** Creates in [scope] the services that plugin.xml registers for this session, before the client first asks for them. */
  fun preloadServices(scope: CoroutineScope): Job = scope.launch {
    PluginDescriptor.services.filter { acceptsService(it) }.forEach { getService(Class.forName(it.serviceInterface)) }
  }
}

val ClientAppSession.protocol: IProtocol
  get() = (this as RemoteAppSessionImpl).protocol
