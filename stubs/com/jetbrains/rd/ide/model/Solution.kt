// Stand-in for the protocol's generated model of the solution (the project) a client works in: whether the
// host has it loaded for the client.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

class Solution(val name: String) {
  val isLoaded = Property(false)
}
