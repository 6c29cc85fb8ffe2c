// Stand-in for the reactive protocol framework's read of an optional property with a default.
package com.jetbrains.rd.util.reactive

fun <T : Any> OptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default
