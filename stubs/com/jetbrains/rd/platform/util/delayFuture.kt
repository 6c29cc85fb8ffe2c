// Stand-in for the host platform's delayed future: completes once the duration has passed.
package com.jetbrains.rd.platform.util

import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

fun delayFuture(duration: Duration): CompletableFuture<Void> =
  CompletableFuture.runAsync({}, CompletableFuture.delayedExecutor(duration.toMillis(), TimeUnit.MILLISECONDS))
