// Stand-in for the host IDE's message bus connections.
package com.intellij.util.messages

import com.intellij.openapi.Disposable

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val own = ArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    synchronized(own) { own.add(subscription) }
    bus.subscriptions.add(subscription)
  }

  override fun dispose() {
    synchronized(own) { bus.subscriptions.removeAll(own.toSet()); own.clear() }
  }
}
