/*
 * Two managers share PortForwardingManagerImpl. The global one forwards a backend port with the
 * global TCP configuration. The per-client one forwards a backend port to a chosen client port or,
 * as a suspending call, puts a client port onto a backend port. Both build a per-client
 * configuration whose attributes carry the other side's port number.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.GlobalPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingAttributes
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl

internal class GlobalPortForwardingManagerImpl : PortForwardingManagerImpl(), GlobalPortForwardingManager {
  init {
    // Sets portForwardingEnabled to true at construction, so each instance starts with forwarding
    // on.
    portForwardingEnabled.set(true)
  }

  override fun tryCreatePort(portNumber: Int, presentation: PortPresentation, labels: Set<String>): PortForwardingResult =
    createDirectPort(portNumber, PortConfiguration.GlobalTcpForwarding, presentation, labels)

  /**
   * Passes the same global configuration as tryCreatePort, only through the older createPort,
   * whose labels and presentation come in swapped order.
   */
  @Deprecated("Please use tryCreatePort() method instead.")
  override fun createPort(portNumber: Int, labels: Set<String>, presentation: PortPresentation): ForwardedPort =
    createPort(portNumber, labels, PortConfiguration.GlobalTcpForwarding, presentation)
}

internal class PerClientPortForwardingManagerImpl : PortForwardingManagerImpl(), PerClientPortForwardingManager {
  init {
    portForwardingEnabled.set(true)
  }

  override fun forwardPort(portNumber: Int, clientPortNumber: Int, presentation: PortPresentation, labels: Set<String>): PortForwardingResult =
    createDirectPort(portNumber, PerClientTcpForwardingConfigurationImpl(PerClientTcpForwardingAttributes(clientPortNumber)), presentation, labels)

  /**
   * Here the attributes carry the backend port number, for a configuration of the reversed
   * per-client type.
   */
  override suspend fun reversePort(clientPortNumber: Int, backendPortNumber: Int, presentation: PortPresentation,
                                   labels: Set<String>): PortForwardingResult =
    createReversePort(clientPortNumber, PerClientTcpReversedForwardingConfigurationImpl(PerClientTcpForwardingAttributes(backendPortNumber)),
                      presentation, labels)
}
