// Stand-in for the host IDE's tool window managers: a project's manager for the current client is the client's
// project-session service when plugin.xml registers one, else the project's own.
package com.intellij.openapi.wm

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

abstract class ToolWindowManager {
  abstract fun getToolWindow(id: String?): ToolWindow?

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager {
      val owner: ComponentManager = ClientSessionsManager.getProjectSession(project, ClientId.current) ?: project
      return owner.service()
    }
  }
}
