package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.TcpForwardingType

internal class PerClientTcpForwardingAttributes(val preferredPortNumber: Int)

/** A backend port opened on the client, at [PerClientTcpForwardingAttributes.preferredPortNumber]. */
internal class PerClientTcpForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) : PortConfiguration.TcpForwarding {
  override val type get() = TcpForwardingType.PER_CLIENT
}

/** A client port opened on the backend, at [PerClientTcpForwardingAttributes.preferredPortNumber]. */
internal class PerClientTcpReversedForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) : PortConfiguration.TcpForwarding {
  override val type get() = TcpForwardingType.PER_CLIENT_REVERSED
}
