// Stand-in for the host IDE's dumb mode (indexing) of a project: while dumb, actions are not usable.
package com.intellij.openapi.project

import java.util.WeakHashMap

class DumbService private constructor() {
  @Volatile
  var isDumb: Boolean = false

  @Suppress("UNUSED_PARAMETER")
  fun isUsableInCurrentContext(obj: Any): Boolean = !isDumb

  companion object {
    private val services = WeakHashMap<Project, DumbService>()

    @JvmStatic
    fun getInstance(project: Project): DumbService = synchronized(services) { services.getOrPut(project) { DumbService() } }
  }
}
