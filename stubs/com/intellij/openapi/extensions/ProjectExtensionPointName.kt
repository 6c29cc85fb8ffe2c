// Stand-in for the host IDE's project-level extension points: the same extensions for every project.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(name: String) {
  private val global = ExtensionPointName<T>(name)

  val point: ExtensionPoint<T> get() = global.point

  fun getExtensions(project: Project): List<T> = global.extensionList
}
