// Stand-in for the host IDE's helper that logs a failed result as an error and gives null in its place.
package com.intellij.openapi.diagnostic

fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
