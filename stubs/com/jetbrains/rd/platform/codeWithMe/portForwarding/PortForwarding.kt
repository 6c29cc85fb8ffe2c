// Stand-in for the host platform's port-forwarding API: forwarded ports, their configurations and the results of
// asking for one. A port's target is where its connections go: the backend's port for a direct (global or
// per-client) forwarding, the client's port for a reversed one; its counterpart is the port on the other side.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }

enum class TcpForwardingType { GLOBAL, PER_CLIENT, PER_CLIENT_REVERSED }

interface PortConfiguration {
  class UrlExposure(val exposedUrl: String) : PortConfiguration

  interface TcpForwarding : PortConfiguration {
    val type: TcpForwardingType
  }

  object GlobalTcpForwarding : TcpForwarding {
    override val type get() = TcpForwardingType.GLOBAL
  }
}

val PortConfiguration.isGlobalForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == TcpForwardingType.GLOBAL

val PortConfiguration.isPerClientDirectForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == TcpForwardingType.PER_CLIENT

val PortConfiguration.isPerClientReversedForwardedPort: Boolean
  get() = this is PortConfiguration.TcpForwarding && type == TcpForwardingType.PER_CLIENT_REVERSED

val PortConfiguration.isExposedPort: Boolean
  get() = this is PortConfiguration.UrlExposure

class PortPresentation(val name: String? = null)

interface ForwardedPort {
  val targetPortNumber: Int
  val counterpartPortNumber: Int
  val labels: Set<String>
  val configuration: PortConfiguration
  val presentation: PortPresentation
  val isValid: Boolean
}

class PortAlreadyForwardedException(message: String, val port: ForwardedPort) : Exception(message)

sealed class PortForwardingResult {
  class Success(val port: ForwardedPort) : PortForwardingResult()

  sealed class Error(val message: String) : PortForwardingResult() {
    override fun toString() = "${javaClass.simpleName}: $message"
  }

  class PortAlreadyForwarded(val portNumber: Int) : Error("Port $portNumber is already forwarded")

  class CyclicForwardingError(val portNumber: Int) : Error("Forwarding port $portNumber would make a cycle")

  class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : Error("Port $portNumber is out of $validRange")

  class DeclinedByUsers(val portNumber: Int) : Error("Forwarding port $portNumber was declined")
}

interface PortForwardingManager {
  val isPortForwardingEnabled: Boolean

  fun removePort(port: ForwardedPort): Boolean

  fun getPorts(): List<ForwardedPort>

  fun getPorts(label: String): List<ForwardedPort>

  @Deprecated("Please use getPorts() method instead.")
  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}

/** Ports forwarded from the backend for every client. */
interface GlobalPortForwardingManager : PortForwardingManager {
  fun tryCreatePort(portNumber: Int, presentation: PortPresentation, labels: Set<String> = emptySet()): PortForwardingResult

  @Deprecated("Please use tryCreatePort() method instead.")
  fun createPort(portNumber: Int, labels: Set<String>, presentation: PortPresentation): ForwardedPort
}

/** Ports forwarded for the controlling client: backend ports opened on the client, and client ports opened on the backend. */
interface PerClientPortForwardingManager : PortForwardingManager {
  fun forwardPort(portNumber: Int, clientPortNumber: Int, presentation: PortPresentation,
                  labels: Set<String> = emptySet()): PortForwardingResult

  suspend fun reversePort(clientPortNumber: Int, backendPortNumber: Int, presentation: PortPresentation,
                          labels: Set<String> = emptySet()): PortForwardingResult
}
