// Stand-in for the host IDE's document markup: one markup model per document and project, made on request.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

object DocumentMarkupModel {
  private val models = WeakHashMap<Document, MutableMap<Project?, MarkupModel>>()

  @JvmStatic
  fun forDocument(document: Document, project: Project?, create: Boolean): MarkupModel? = synchronized(models) {
    val perProject = models.getOrPut(document) { HashMap() }
    if (create) perProject.getOrPut(project) { MarkupModelImpl() } else perProject[project]
  }
}
