// Stand-in for the host IDE's settings tree: the project a page belongs to is the one given (pages here are not
// bound to a project of their own).
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

object SettingsTreeView {
  @Suppress("UNUSED_PARAMETER")
  @JvmStatic
  fun prepareProject(project: Project?, configurable: Configurable?): Project? = project
}
