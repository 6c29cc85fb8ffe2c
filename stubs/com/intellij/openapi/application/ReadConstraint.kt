// Stand-in for the host IDE's constraints of read actions: the project whose documents must be committed.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint private constructor(val project: Project) {
  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint(project)
  }
}
