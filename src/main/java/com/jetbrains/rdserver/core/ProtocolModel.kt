package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ProjectModel

/** The project models of a client's protocol, one per project. */
private class ProjectModels : HashMap<Project, ProjectModel>()

/** The part of the client's protocol that serves this project session. */
fun ClientProjectSession.getProtocolModel(): ProjectModel {
  val models = appSession.protocol.getOrCreateExtension(ProjectModels::class) { ProjectModels() }
  return synchronized(models) { models.getOrPut(project) { ProjectModel(project.name) } }
}
