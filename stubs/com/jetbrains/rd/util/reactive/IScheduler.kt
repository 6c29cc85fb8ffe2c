// Stand-in for the reactive protocol framework's schedulers: where a protocol runs its handlers.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}
