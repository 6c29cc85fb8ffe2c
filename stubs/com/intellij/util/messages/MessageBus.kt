// Stand-in for the host IDE's message bus: connections subscribe listeners to topics until their parent is disposed.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(parentDisposable: Disposable): MessageBusConnection =
    MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }
}
