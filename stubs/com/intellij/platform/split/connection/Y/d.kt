// Stand-in for the host's connection layer (obfuscated name kept): the flow state of a wire in use.
package com.intellij.platform.split.connection.Y

class d private constructor() : O("connected") {
  companion object {
    @JvmField
    val L = d()
  }
}
