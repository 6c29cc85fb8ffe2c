// Stand-in for the reactive protocol framework's reading of an optional property with a fallback.
package com.jetbrains.rd.util.reactive

fun <T : Any> OptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default
