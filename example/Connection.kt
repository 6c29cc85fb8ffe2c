/*
 * Walks one client through joining. An SSH agent that holds no identities is forwarded. A
 * connection factory is then given two wires for the same client, one direct and one relayed.
 * After that a connection attempt is run and a session start job is launched. The factory's
 * confirmation callback answers yes at once, and its onConnected callback prints what it is
 * handed. Each stage runs inside step, so a failure is printed and the next stage still runs. All
 * stages share the caller's lifetime, and the session job gets a nested one.
 */
package example

import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.Y.O
import com.intellij.platform.split.connection.Y.WireFlow
import com.intellij.platform.split.connection.Y.WireTransport
import com.intellij.platform.split.connection.Y.f.F.V
import com.intellij.platform.split.connection.Y.g
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import com.jetbrains.rdserver.session.ConnectionAttempt
import com.jetbrains.rdserver.session.ConnectionFactory
import com.jetbrains.rdserver.session.ConnectionRunner
import com.jetbrains.rdserver.session.Protocol
import com.jetbrains.rdserver.session.SessionStartJob
import com.jetbrains.rdserver.sshAgentProxy.SshAgentForwarder
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.coroutineScope

/** A client connects: its SSH agent forwarded, two of its wires decided on, a connection attempt run, its session started. */
internal suspend fun connectClient(appSession: RemoteAppSessionImpl, projectSession: RemoteProjectSessionImpl, lifetime: LifetimeDefinition) {
  // An agent with no keys: listing identities returns an empty list and every sign request gets a
  // failure result.
  val clientAgent = object : SshAgentConnection {
    override fun requestIdentities(arg: RequestIdentitiesArg) = emptyList<Nothing>()
    override fun sign(arg: SignRequestArg) = FailureSignRequestResult()
  }
  step("ssh-agent forwarding") { SshAgentForwarder(lifetime, clientAgent, null).start() }

  // The confirmation future is already completed with true, so any joining name is let in without
  // waiting.
  val factory = ConnectionFactory(Protocol("host", "1"), confirmation = { name, _ ->
    println("host asked whether $name may join: yes")
    CompletableFuture.completedFuture(true)
  }, onConnected = { println("protocol of the accepted wire: $it") })
  // Kept in its own variable because this wire is closed again after both attempts are made.
  val direct = g("client-1 direct", WireFlow(WireTransport(direct = true)))
  // Both wires go to the same factory under one lifetime. Each attempt's callback prints what it
  // receives, tagged with its wire.
  for (wire in listOf(direct, g("client-1 relayed", WireFlow(WireTransport(direct = false))))) {
    factory.connect(lifetime, ConnectionAttempt(wire, Protocol("client-1", "1")) { println("$wire: $it") }, EdtScheduler, true)
  }
  // F() may return null, and then the safe call skips the close. The handler count printed next is
  // read after this close.
  direct.F()?.set(O.Closed)
  println("handlers open once the accepted wire closed: ${factory.openHandlers.size}")

  // Runs over TCP for the same client id and with the factory that already holds both wires.
  step("connection attempt") { ConnectionRunner(lifetime, TransportType.TCP, "client-1", factory, true, V("localhost", 0)).execute() }
  val listener = object : RemoteClientSessionListener {}
  step("session start") {
    coroutineScope {
      // The job starts in this coroutineScope, so step returns only once the scope's children
      // finish or fail. The nested lifetime ends with the outer one.
      SessionStartJob(appSession, PerClientProtocolExtListenerManager(), projectSession, Solution("example"), listener, lifetime.createNested())
        .start(this)
    }
  }
}
