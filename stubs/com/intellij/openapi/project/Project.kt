// Stand-in for the host IDE's project: a named component manager with its own services.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.PluginDescriptor

open class Project(val name: String) : ComponentManager() {
  override fun acceptsService(service: PluginDescriptor.Service) = service.level == "project" && service.client == null

  override fun toString() = "Project($name)"
}
