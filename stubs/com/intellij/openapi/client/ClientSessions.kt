// Stand-in for the host IDE's client sessions: one app session per connected client and one project session per
// client and open project, each a component manager with the per-client services that plugin.xml registers
// ("client" attribute: all, remote, controller, guest). The session manager knows every session alive.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientType { LOCAL, CONTROLLER, GUEST, FRONTEND }

enum class ClientKind(private val matches: (ClientType) -> Boolean) {
  ALL({ true }),
  REMOTE({ it != ClientType.LOCAL }),
  CONTROLLER({ it == ClientType.CONTROLLER }),
  GUEST({ it == ClientType.GUEST });

  fun matches(type: ClientType): Boolean = matches.invoke(type)
}

abstract class ClientSession(val clientId: ClientId, val type: ClientType) : ComponentManager() {
  val isLocal: Boolean get() = type == ClientType.LOCAL
  val isRemote: Boolean get() = !isLocal
  val isController: Boolean get() = type == ClientType.CONTROLLER
  val isGuest: Boolean get() = type == ClientType.GUEST
  val isOwner: Boolean get() = !isGuest

  protected fun acceptsClient(service: PluginDescriptor.Service): Boolean {
    val client = service.client ?: return false
    return ClientKind.valueOf(client.uppercase()).matches(type)
  }

  /**
   * Disposing an app session here leaves its project sessions registered and alive, while the host
   * IDE ends a client's project sessions together with its app session when the client leaves.
   */
  override fun dispose() {
    super.dispose()
    ClientSessionsManager.sessions.remove(this)
  }

  override fun toString() = "${javaClass.simpleName}(${clientId.value}, $type)"
}

abstract class ClientAppSession(clientId: ClientId, type: ClientType) : ClientSession(clientId, type) {
  init {
    @Suppress("LeakingThis")
    ClientSessionsManager.sessions.add(this)
  }

  val projectSessions: List<ClientProjectSession>
    get() = ClientSessionsManager.sessions.filterIsInstance<ClientProjectSession>().filter { it.appSession == this }

  override fun acceptsService(service: PluginDescriptor.Service) = service.level == "application" && acceptsClient(service)

  /** The client's name as shown to people: here its id. */
  val name: String get() = clientId.value
}

abstract class ClientProjectSession(val appSession: ClientAppSession, val project: Project)
  : ClientSession(appSession.clientId, appSession.type) {
  init {
    @Suppress("LeakingThis")
    ClientSessionsManager.sessions.add(this)
  }

  override fun acceptsService(service: PluginDescriptor.Service) = service.level == "project" && acceptsClient(service)
}

object ClientSessionsManager {
  internal val sessions = CopyOnWriteArrayList<ClientSession>()

  @JvmStatic
  fun getAppSession(clientId: ClientId): ClientAppSession? =
    sessions.filterIsInstance<ClientAppSession>().firstOrNull { it.clientId == clientId }

  @JvmStatic
  fun getAppSessions(kind: ClientKind): List<ClientAppSession> =
    sessions.filterIsInstance<ClientAppSession>().filter { kind.matches(it.type) }

  @JvmStatic
  fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
    getProjectSessions(project, ClientKind.ALL).firstOrNull { it.clientId == clientId }

  @JvmStatic
  fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    sessions.filterIsInstance<ClientProjectSession>().filter { it.project == project && kind.matches(it.type) }
}
