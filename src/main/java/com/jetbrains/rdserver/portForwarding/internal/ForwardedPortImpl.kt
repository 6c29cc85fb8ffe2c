/*
 * Describes one forwarded port with fixed numbers, labels, configuration and presentation, plus a
 * validity flag that can change. The factory picks the counterpart port from the configuration's
 * type.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl

internal class ForwardedPortImpl private constructor(
  override val targetPortNumber: Int,
  override val counterpartPortNumber: Int,
  override val labels: Set<String>,
  override val configuration: PortConfiguration,
  override val presentation: PortPresentation,
) : ForwardedPort {
  /**
   * Volatile, so a change written on one thread is seen by isValid readers on others; it starts
   * true.
   */
  @Volatile
  var valid: Boolean = true

  override val isValid: Boolean get() = valid

  companion object {
    fun create(portNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation): ForwardedPortImpl {
      // Either per-client type takes its preferred port as the counterpart, and any other
      // configuration mirrors the port itself: global forwarding of 8080 gives 8080 on both sides.
      val counterpartPortNumber = when (configuration) {
        is PerClientTcpForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        is PerClientTcpReversedForwardingConfigurationImpl -> configuration.attributes.preferredPortNumber
        else -> portNumber
      }
      return ForwardedPortImpl(portNumber, counterpartPortNumber, labels, configuration, presentation)
    }
  }
}
