// Stand-in for the host's connection layer: a wire's flow, the state (see O) it is in while the host decides on it
// and uses it, and the transport it runs over.
package com.intellij.platform.split.connection.Y

import com.jetbrains.rd.util.reactive.Property

class WireFlow(private val transport: WireTransport?) : Property<O>(u.L) {
  fun F(): WireTransport? = transport

  override fun toString() = "flow($value)"
}
