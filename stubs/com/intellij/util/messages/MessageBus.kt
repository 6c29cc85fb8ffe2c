// Stand-in for the host IDE's message bus. Nothing publishes on it here, so a connection has nothing to deliver.
package com.intellij.util.messages

import com.intellij.openapi.Disposable

class MessageBus {
  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection()
}
