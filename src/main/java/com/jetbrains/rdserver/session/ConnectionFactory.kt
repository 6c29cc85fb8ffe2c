package com.jetbrains.rdserver.session

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.platform.split.connection.Y.O
import com.intellij.platform.split.connection.Y.S
import com.intellij.platform.split.connection.Y.g
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdserver.connection.ClientConnectionHandler
import com.jetbrains.rdserver.connection.ConnectionState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import com.jetbrains.rd.framework.Protocol as RdProtocol

/**
 * The host's side of client connections: one [ClientConnectionHandler] per connecting client, which a client's
 * wires attach to, the host's decision whether the client may join, and the protocol of each accepted wire.
 */
class ConnectionFactory(
  /** The host's protocol, accepting the clients' wires. */
  private val acceptor: Protocol,
  /** The most guests connected at once; one more is refused. */
  private val guestLimit: Int = Int.MAX_VALUE,
  /** Whether a client must give the session's password, which its front end asks for. */
  private val passwordRequired: Boolean = false,
  /** The host's answer whether the named client may join, or null where no one needs to confirm. */
  private val confirmation: ((name: String, acceptor: Protocol) -> CompletableFuture<Boolean>)? = null,
  /** Takes the protocol of an accepted client, for as long as its wire lives. */
  private val onConnected: (IProtocol) -> Unit = {},
) {
  private val handlers = ConcurrentHashMap<String, ClientConnectionHandler>()

  /** The handlers of the clients connecting now, by name. */
  val openHandlers: Map<String, ClientConnectionHandler> get() = handlers

  /** Attaches the attempt's wire to its client's handler; an accepted wire gets a protocol on [scheduler] or at once. */
  fun connect(lifetime: Lifetime, attempt: ConnectionAttempt, scheduler: IScheduler, scheduleOnEdt: Boolean) {
    val handler = handlers.computeIfAbsent(attempt.client.name) { ClientConnectionHandler(this, attempt.client, false) }
    handler.attach(attempt.wire, acceptor).thenAccept { decision ->
      attempt.answer(decision)
      if (decision != S.ACCEPTED) return@thenAccept
      val protocolLifetime = lifetime.createNested()
      attempt.wire.F()?.advise(protocolLifetime) { if (it == O.Closed) protocolLifetime.terminate() }
      val protocol = RdProtocol(attempt.client.name, protocolLifetime)
      if (scheduleOnEdt) scheduler.queue { onConnected(protocol) } else onConnected(protocol)
    }
  }

  /** Decides on the named client: refused past the guest limit, held for its password, else asks the host if needed. */
  fun askForConfirmationIfNeeded(name: String, acceptor: Protocol, @Suppress("UNUSED_PARAMETER") wire: g,
                                 state: CompletableFuture<ConnectionState>) {
    when {
      ClientSessionsManager.getAppSessions(ClientKind.GUEST).size >= guestLimit -> state.complete(ConnectionState.LIMIT_REACHED)
      passwordRequired -> state.complete(ConnectionState.WAITING_FRONTEND)
      confirmation == null -> state.complete(ConnectionState.SUCCESS)
      else -> confirmation.invoke(name, acceptor).whenComplete { accepted, _ ->
        state.complete(if (accepted == true) ConnectionState.SUCCESS else ConnectionState.USER_DECLINED)
      }
    }
  }

  fun onHandlerClosed(handler: ClientConnectionHandler) {
    handlers.remove(handler.name, handler)
  }
}
