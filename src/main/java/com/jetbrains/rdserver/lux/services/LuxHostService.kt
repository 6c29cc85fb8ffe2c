package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The host's Lux windows, by id, and the Lux connections of its clients. */
internal class LuxHostService {
  private val ids = AtomicInteger()
  private val adapters = ConcurrentHashMap<Int, LuxComponentAdapter>()
  private val connections = HashMap<ClientAppSession, LuxHostConnection>()

  /** Registers an adapter for its lifetime and gives its id. */
  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    val id = ids.incrementAndGet()
    lifetime.bracketIfAlive({ adapters[id] = adapter }, { adapters.remove(id) })
    return id
  }

  fun getAdapter(id: Int): LuxComponentAdapter? = adapters[id]

  /** The Lux connection of the client of [session], made on first request. */
  fun getConnection(session: ClientAppSession): LuxHostConnection = synchronized(connections) {
    connections.getOrPut(session) {
      LuxHostConnection(session).also { connection ->
        connection.lifetime.onTermination { synchronized(connections) { connections.remove(session) } }
      }
    }
  }

  /** Binds the adapter to the connection of the client that controls this host, if one is connected. */
  fun bindIfPossible(adapter: LuxComponentAdapter) {
    val session = application.getControllerSessionOrNull() ?: return
    adapter.bindTo(getConnection(session))
  }

  companion object {
    fun getInstance(): LuxHostService = application.service()
  }
}
