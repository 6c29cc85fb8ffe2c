// Stand-in for the reactive protocol framework's lifetimes: a lifetime runs its termination actions,
// its nested lifetimes' first, once, when it is terminated.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var isAlive: Boolean = true
    private set

  fun onTermination(action: () -> Unit) {
    val runNow = synchronized(actions) {
      if (isAlive) actions.add(action)
      !isAlive
    }
    if (runNow) action()
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob()).also { scope -> onTermination { scope.cancel() } }
  }

  protected fun doTerminate(): Boolean {
    val toRun = synchronized(actions) {
      if (!isAlive || this === Eternal) return false
      isAlive = false
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { it() }
    return true
  }

  companion object {
    val Eternal: Lifetime = Lifetime()
  }

  /** Runs [opening] and, when this lifetime terminates, [terminationAction]; nothing if it is already terminated. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (!isAlive) return null
    val result = opening()
    onTermination(terminationAction)
    return result
  }
}

class LifetimeDefinition() : Lifetime() {
  val lifetime: Lifetime get() = this

  fun terminate(): Boolean = doTerminate()

  /** A definition nested in [parent]: terminated with it. */
  constructor(parent: Lifetime) : this() {
    parent.onTermination { terminate() }
  }
}

val Lifetime.isNotAlive: Boolean get() = !isAlive

infix fun Lifetime.intersect(other: Lifetime): LifetimeDefinition = createNested().also { nested ->
  other.onTermination { nested.terminate() }
}
