// Stand-in for the host's grouping of a project's modules.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class ModuleGrouper private constructor(private val project: Project) {
  fun getAllModules(): List<Module> = ModuleManager.getInstance(project).modules.toList()

  companion object {
    @JvmStatic
    fun instanceFor(project: Project): ModuleGrouper = ModuleGrouper(project)
  }
}
