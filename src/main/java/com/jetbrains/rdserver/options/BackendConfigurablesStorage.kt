package com.jetbrains.rdserver.options

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo

/**
 * The settings pages a client is offered: the application's pages that plug-ins register and, for a project, the
 * project's, each known by its class name; the infos the client lists them by, grouped by level.
 */
class BackendConfigurablesStorage(project: Project?) {
  private val byId = LinkedHashMap<String, Configurable>()
  private val infos = ArrayList<ConfigurableInfo>()

  val groupInfos: List<ConfigurableGroupInfo>

  init {
    val groups = listOfNotNull(
      ConfigurableGroupInfo(APPLICATION_GROUP, "Application") to APPLICATION_CONFIGURABLES.extensionList,
      project?.let { ConfigurableGroupInfo(PROJECT_GROUP, it.name) to PROJECT_CONFIGURABLES.extensionList },
    )
    for ((group, configurables) in groups) {
      for (configurable in configurables) {
        val id = configurable.javaClass.name
        if (byId.putIfAbsent(id, configurable) == null) infos.add(ConfigurableInfo(id, configurable.displayName, group.id))
      }
    }
    groupInfos = groups.map { it.first }
  }

  val configurables: Array<Configurable> get() = byId.values.toTypedArray()

  val configurablesInfos: List<ConfigurableInfo> get() = infos

  fun getConfigurable(id: String): Configurable? = byId[id]

  private companion object {
    const val APPLICATION_GROUP = "application"
    const val PROJECT_GROUP = "project"
    val APPLICATION_CONFIGURABLES = ExtensionPointName<Configurable>("com.intellij.applicationConfigurable")
    val PROJECT_CONFIGURABLES = ExtensionPointName<Configurable>("com.intellij.projectConfigurable")
  }
}
