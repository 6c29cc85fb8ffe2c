// Stand-in for the host IDE's constraints of read actions (documents committed in a project). Documents here are
// committed as soon as they change, so a constraint holds nothing.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint private constructor() {
  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint()
  }
}
