// Stand-in for the host's connection layer (obfuscated name kept): a wire, one transport connection from a client,
// with its flow (null where the transport gives none).
package com.intellij.platform.split.connection.Y

class g(private val name: String, private val flow: WireFlow?) {
  fun F(): WireFlow? = flow

  override fun toString() = name
}
