// Stand-in for the host's connection layer (obfuscated name kept): its timeouts; f.f() is the instance and its f()
// the time in milliseconds a connection attempt may take.
package com.intellij.platform.split.connection.F.F.F

class f private constructor(private val connectionTimeoutMillis: Long) {
  fun f(): Long = connectionTimeoutMillis

  companion object {
    private val instance = f(30_000)

    fun f(): f = instance
  }
}
