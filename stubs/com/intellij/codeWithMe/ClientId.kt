// Stand-in for the host IDE's client ids: the id of the client on whose behalf the current thread (or coroutine)
// works, the local one unless a block or a coroutine context sets another.
package com.intellij.codeWithMe

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

data class ClientId(val value: String) {
  companion object {
    val localId: ClientId = ClientId("Host")

    private val currentId = ThreadLocal<ClientId?>()

    val current: ClientId get() = currentId.get() ?: localId

    val isCurrentlyUnderLocalId: Boolean get() = current == localId

    fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
      val old = currentId.get()
      currentId.set(clientId)
      try {
        return action()
      }
      finally {
        currentId.set(old)
      }
    }

    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T = withClientId(clientId, action)

    internal fun swap(clientId: ClientId?): ClientId? = currentId.get().also { currentId.set(clientId) }
  }
}

private class ClientIdElement(val clientId: ClientId) : ThreadContextElement<ClientId?> {
  companion object Key : CoroutineContext.Key<ClientIdElement>

  override val key: CoroutineContext.Key<*> get() = Key

  override fun updateThreadContext(context: CoroutineContext): ClientId? = ClientId.swap(clientId)

  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) {
    ClientId.swap(oldState)
  }
}

fun ClientId.asContextElement(): CoroutineContext.Element = ClientIdElement(this)
