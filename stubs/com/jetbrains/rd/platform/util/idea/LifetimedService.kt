// Stand-in for the host platform's base of services that own a lifetime, terminated when the service is disposed.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class LifetimedService : Disposable {
  private val definition = LifetimeDefinition()

  protected val serviceLifetime: Lifetime get() = definition

  override fun dispose() {
    definition.terminate()
  }
}
