// Stand-in for the reactive protocol framework's lifetime status as an extension (the member answers it).
package com.jetbrains.rd.util.lifetime

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
val Lifetime.isAlive: Boolean get() = this.isAlive
