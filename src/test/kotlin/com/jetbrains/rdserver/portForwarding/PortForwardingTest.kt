/*
 * Tests the port-forwarding filters, the port validator and the two managers. The helpers build
 * ForwardedPortImpl instances of four kinds: global TCP, per-client direct, per-client reversed
 * and URL exposure. In each helper, the first port argument given to create becomes the target
 * port. The validator returns null for an acceptable port and a PortForwardingResult naming the
 * reason for a refusal. The manager test checks EDT use and the reverse-forwarding confirmation
 * through a controller session's protocol.
 */
package com.jetbrains.rdserver.portForwarding

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.jetbrains.codeWithMe.model.getPortForwardingModel
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortImpl
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortValidator
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter.filterPortsByDirection
import com.jetbrains.rdserver.portForwarding.internal.GlobalPortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.internal.PerClientPortForwardingManagerImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingAttributes
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PortForwardingTest {
  private val presentation = PortPresentation()
  private fun global(port: Int) = ForwardedPortImpl.create(port, emptySet(), PortConfiguration.GlobalTcpForwarding, presentation)
  /**
   * For direct ports the backend port is the target and the client port is the counterpart.
   */
  private fun direct(backend: Int, client: Int) =
    ForwardedPortImpl.create(backend, emptySet(), PerClientTcpForwardingConfigurationImpl(PerClientTcpForwardingAttributes(client)), presentation)
  /**
   * For reversed ports the client port is the target and the backend port is the counterpart.
   */
  private fun reversed(client: Int, backend: Int) =
    ForwardedPortImpl.create(client, emptySet(), PerClientTcpReversedForwardingConfigurationImpl(PerClientTcpForwardingAttributes(backend)), presentation)
  private fun exposed(port: Int) = ForwardedPortImpl.create(port, emptySet(), PortConfiguration.UrlExposure("https://localhost:$port"), presentation)

  @Test
  fun `ports are filtered by direction and by target or counterpart number`() {
    val ports = listOf(global(8080), direct(3000, 3001), reversed(5432, 15432), exposed(9000))
    // Global ports count as direct. The URL exposure on 9000 is in neither direction.
    assertEquals(listOf(8080, 3000), ports.filterPortsByDirection(PortDirectionType.DIRECT).map { it.targetPortNumber })
    assertEquals(listOf(5432), ports.filterPortsByDirection(PortDirectionType.REVERSED).map { it.targetPortNumber })
    // Counterpart filtering looks at the other side of the forward. Client port 3001 finds the
    // direct port 3000, and backend port 15432 finds the reversed port 5432.
    assertEquals(listOf(3000), ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.DIRECT, 3001).map { it.targetPortNumber })
    assertEquals(listOf(5432), ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.REVERSED, 15432).map { it.targetPortNumber })
    // 15432 is only a counterpart, so filtering reversed ports by target finds nothing.
    assertEquals(emptyList<Any>(), ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.REVERSED, 15432))
  }

  @Test
  fun `a port is refused out of the valid range, at its edges included`() {
    // The valid range runs from 1 to 65535. So 0 and 65536 are refused, while 1 and 65535 pass.
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), global(0)))
    assertNull(ForwardedPortValidator.validatePort(emptyList(), global(1)))
    assertNull(ForwardedPortValidator.validatePort(emptyList(), direct(65535, 1)))
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), reversed(65536, 1)))
    // URL exposures are range-checked as well, so 70000 is refused.
    assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, ForwardedPortValidator.validatePort(emptyList(), exposed(70000)))
  }

  @Test
  fun `a backend or client port already in use is refused, cycles between direct and reversed ports included`() {
    val ports = listOf(global(8080), reversed(5432, 15432))
    // The global port and the new direct port would both forward backend port 8080.
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(ports, direct(8080, 9000)))
    // a direct port on the backend port that a reversed one opens would send its connections back to the client
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(ports, direct(15432, 5432)))
    // and a reversed port on the client port that a direct one opens would send them back to the backend
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java,
                     ForwardedPortValidator.validatePort(listOf(direct(3000, 3001)), reversed(3001, 3000)))
    // Two reversed ports on client port 5432 clash even though their backend ports differ.
    assertInstanceOf(PortForwardingResult.PortAlreadyForwarded::class.java, ForwardedPortValidator.validatePort(ports, reversed(5432, 6000)))
    assertNull(ForwardedPortValidator.validatePort(ports, reversed(7000, 7001)))
    // An exposure on 8080 passes although a global port already forwards 8080.
    assertNull(ForwardedPortValidator.validatePort(ports, exposed(8080)))
  }

  @Test
  fun `the managers refuse invalid ports, forward only on the EDT and ask the controlling client before reversing`() {
    val global = GlobalPortForwardingManagerImpl()
    val perClient = PerClientPortForwardingManagerImpl()
    // Called off the EDT, tryCreatePort throws IllegalStateException.
    assertThrows(IllegalStateException::class.java) { global.tryCreatePort(8080, presentation) }
    val protocol = Protocol("client", Lifetime.Eternal)
    val session = RemoteAppSessionImpl(ClientId("controller"), ClientType.CONTROLLER, protocol)
    val asked = mutableListOf<Int>()
    // The client's confirmation handler records the port it is asked about and refuses.
    protocol.getPortForwardingModel().askReverseForwardingConfirmation.set { _, port -> asked += port; false }
    try {
      runBlocking(Dispatchers.EDT) {
        // On the EDT, out-of-range ports come back as results, not exceptions. That holds for 0
        // with the global manager and for 70000 with the per-client one.
        assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, global.tryCreatePort(0, presentation))
        assertInstanceOf(PortForwardingResult.PortOutOfValidRange::class.java, perClient.forwardPort(70000, 3000, presentation))
        // the answer is logged under a hidden text, so the job stops there, before the port would be added
        assertThrows(StringIndexOutOfBoundsException::class.java) { runBlocking { perClient.reversePort(5432, 15432, presentation) } }
        // The client was asked exactly once, about the first argument of reversePort, 5432.
        assertEquals(listOf(5432), asked)
        // getPorts returns nothing, both without an argument and with "db".
        assertTrue(perClient.getPorts().isEmpty() && perClient.getPorts("db").isEmpty())
      }
    }
    finally {
      // The session is disposed even if an assertion fails. protocol uses the eternal lifetime,
      // which nothing here ends.
      session.dispose()
    }
  }
}
