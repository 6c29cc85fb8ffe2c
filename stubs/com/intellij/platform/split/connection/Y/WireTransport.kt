// Stand-in for the host's connection layer: the transport under a wire; Y() tells whether it runs straight to the
// client (not through a relay), so that its wire can be chosen at once.
package com.intellij.platform.split.connection.Y

class WireTransport(private val direct: Boolean) {
  fun Y(): Boolean = direct

  override fun toString() = if (direct) "direct" else "relayed"
}
