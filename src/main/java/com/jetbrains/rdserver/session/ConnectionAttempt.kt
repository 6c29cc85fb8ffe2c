package com.jetbrains.rdserver.session

import com.intellij.platform.split.connection.Y.O
import com.intellij.platform.split.connection.Y.S
import com.intellij.platform.split.connection.Y.WireFlow
import com.intellij.platform.split.connection.Y.WireTransport
import com.intellij.platform.split.connection.Y.d
import com.intellij.platform.split.connection.Y.f.F.V
import com.intellij.platform.split.connection.Y.g
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ServerSocketChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible

/** A client that a connection attempt reached: the wire it came over, the protocol it speaks, and how it hears the host's decision. */
class ConnectionAttempt(val wire: g, val client: Protocol, val answer: (S) -> Unit)

/**
 * Waits for one client at the address of [settings] and reads its name and version; the client then hears the
 * decision's name, and an accepted wire is in use until [lifetime] ends.
 */
suspend fun ConnectionAttempt(settings: V, lifetime: Lifetime): ConnectionAttempt {
  val channel = ServerSocketChannel.open().use { server ->
    server.bind(InetSocketAddress(settings.host, settings.port))
    blocking { server.accept() }
  }
  val flow = WireFlow(WireTransport(direct = true))
  lifetime.onTermination {
    channel.close()
    flow.set(O.Closed)
  }
  val input = DataInputStream(Channels.newInputStream(channel))
  val client = blocking { Protocol(input.readUTF(), input.readUTF()) }
  val output = DataOutputStream(Channels.newOutputStream(channel))
  return ConnectionAttempt(g("$client at ${channel.remoteAddress}", flow), client) { decision ->
    output.writeUTF(decision.name)
    if (decision == S.ACCEPTED) flow.set(d.L) else channel.close()
  }
}

// Cancelling interrupts the blocked call, which closes its channel: the cancellation is what is thrown then
private suspend fun <T> blocking(action: () -> T): T =
  try {
    runInterruptible(Dispatchers.IO) { action() }
  }
  catch (e: ClosedByInterruptException) {
    currentCoroutineContext().ensureActive()
    throw e
  }
