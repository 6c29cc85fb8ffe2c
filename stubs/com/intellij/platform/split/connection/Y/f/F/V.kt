// Stand-in for the host's connection layer (obfuscated name kept): a transport's settings, the address where
// clients connect.
package com.intellij.platform.split.connection.Y.f.F

class V(val host: String, val port: Int)
