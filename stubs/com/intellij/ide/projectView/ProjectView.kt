// Stand-in for the host's project view of a project: its pane's tree, a plain Swing tree model whose nodes hold the
// project-view nodes as their user objects (the host's tree building and presentation are not rebuilt).
package com.intellij.ide.projectView

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.DefaultTreeModel

class ProjectView private constructor() {
  val treeModel = DefaultTreeModel(null)

  companion object {
    private val views = ConcurrentHashMap<Project, ProjectView>()

    @JvmStatic
    fun getInstance(project: Project): ProjectView = views.computeIfAbsent(project) { ProjectView() }
  }
}
