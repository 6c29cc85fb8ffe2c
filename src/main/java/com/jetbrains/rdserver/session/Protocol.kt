package com.jetbrains.rdserver.session

/** The protocol a side of a connection speaks: the client's (named after the client) or the host's that accepts it. */
class Protocol(val name: String, val version: String) {
  override fun toString() = "$name $version"
}
