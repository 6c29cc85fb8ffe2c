/*
 * Drives ConnectionFactory and ClientConnectionHandler with in-memory wires. The tests check which
 * decision each connection attempt gets and how long a handler stays in openHandlers, which is
 * keyed by client name. decide reports only a decision delivered to the attempt's callback before
 * connect returns. The tests cover confirmation by the host user, password and guest limits, and
 * the choice between a relayed and a direct wire attached to one handler.
 */
package com.jetbrains.rdserver.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.platform.split.connection.Y.O
import com.intellij.platform.split.connection.Y.S
import com.intellij.platform.split.connection.Y.WireFlow
import com.intellij.platform.split.connection.Y.WireTransport
import com.intellij.platform.split.connection.Y.d
import com.intellij.platform.split.connection.Y.g
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.framework.Protocol as RdProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.session.ConnectionAttempt
import com.jetbrains.rdserver.session.ConnectionFactory
import com.jetbrains.rdserver.session.Protocol
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientConnectionHandlerTest {
  private val host = Protocol("host", "1")
  private val client = Protocol("client", "1")

  /**
   * Passing false for direct builds the relayed wire used in the last test.
   */
  private fun wire(name: String, direct: Boolean = true) = g(name, WireFlow(WireTransport(direct)))

  /** Connects the wire through the factory and gives the decision the client heard. */
  private fun ConnectionFactory.decide(wire: g): S? {
    var decision: S? = null
    // decision is read straight after connect returns, so a decision delivered later would leave
    // this helper returning null.
    connect(Lifetime.Eternal, ConnectionAttempt(wire, client) { decision = it }, EdtScheduler, false)
    return decision
  }

  @Test
  fun `the host confirms a client whose first wire is accepted, a second declined, until the wire closes`() {
    val asked = ArrayList<String>()
    val protocols = ArrayList<IProtocol>()
    // The confirmation records the name of the asking client and approves at once. onConnected
    // collects each protocol created for an accepted client.
    val factory = ConnectionFactory(host, confirmation = { name, _ -> asked += name; CompletableFuture.completedFuture(true) },
                                    onConnected = { protocols += it })
    val first = wire("first")
    assertEquals(S.ACCEPTED, factory.decide(first))
    // A second wire from the same client while the first is open is declined without asking again.
    // So asked holds one name and only one protocol was created.
    assertEquals(S.DECLINED, factory.decide(wire("second")))
    assertEquals(listOf("client"), asked)
    assertEquals(1, protocols.size)

    // Setting d.L on the first wire leaves its handler registered. Only O.Closed removes it and
    // ends the lifetime of the protocol given to onConnected.
    first.F()!!.set(d.L)
    assertEquals(setOf("client"), factory.openHandlers.keys)
    first.F()!!.set(O.Closed)
    assertTrue(factory.openHandlers.isEmpty())
    assertFalse((protocols.single() as RdProtocol).lifetime.isAlive)
  }

  @Test
  fun `a declined or refused client's handler closes at once, one asked for its password keeps its wire`() {
    // A confirmation answering false gives USER_DECLINED, and no handler stays open.
    val declined = ConnectionFactory(host, confirmation = { _, _ -> CompletableFuture.completedFuture(false) })
    assertEquals(S.USER_DECLINED, declined.decide(wire("w")))
    assertTrue(declined.openHandlers.isEmpty())
    // With passwordRequired, the handler stays open on the same wire until that wire is closed.
    val password = ConnectionFactory(host, passwordRequired = true)
    val waiting = wire("w")
    assertEquals(S.PASSWORD_REQUIRED, password.decide(waiting))
    assertEquals(1, password.openHandlers.size)
    waiting.F()!!.set(O.Closed)
    assertTrue(password.openHandlers.isEmpty())

    // One guest session exists during this block. guestLimit 1 is therefore already reached, while
    // guestLimit 2 still accepts. finally disposes the guest even when an assertion fails.
    val guest = RemoteAppSessionImpl(ClientId("guest"), ClientType.GUEST, RdProtocol("guest", Lifetime.Eternal))
    try {
      val limited = ConnectionFactory(host, guestLimit = 1)
      assertEquals(S.GUEST_LIMIT_REACHED, limited.decide(wire("w")))
      assertTrue(limited.openHandlers.isEmpty())
      assertEquals(S.ACCEPTED, ConnectionFactory(host, guestLimit = 2).decide(wire("w")))
    }
    finally {
      guest.dispose()
    }
  }

  @Test
  fun `a relayed wire waits for a direct one, and is taken when none comes`() {
    val factory = ConnectionFactory(host)
    // The handler takes the relayed wire first and its future stays open. When a direct wire
    // arrives, the direct one is accepted and the relayed future completes as declined.
    val relayed = ClientConnectionHandler(factory, client, false).let { handler ->
      val relayed = handler.attach(wire("relayed", direct = false), host)
      assertEquals(S.ACCEPTED, handler.attach(wire("direct"), host).get(1, TimeUnit.SECONDS))
      relayed
    }
    assertEquals(S.DECLINED, relayed.get(1, TimeUnit.SECONDS))

    // With no direct wire ever attached, the relayed attempt is not done at once but is accepted
    // within five seconds. So the handler waits a bounded time before it settles for the relayed
    // wire.
    val alone = ClientConnectionHandler(factory, client, false).attach(wire("relayed", direct = false), host)
    assertFalse(alone.isDone)
    assertEquals(S.ACCEPTED, alone.get(5, TimeUnit.SECONDS))
  }
}
