// Stand-in for the host IDE's message bus connections: nothing publishes on the bus, so a subscribed handler is
// never called and there is nothing to let go of.
package com.intellij.util.messages

class MessageBusConnection internal constructor() {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {}
}
