// Stand-in for the host IDE's already resolved promise (of no value).
package org.jetbrains.concurrency

fun <T> resolvedPromise(): Promise<T> = object : Promise<T> {}
