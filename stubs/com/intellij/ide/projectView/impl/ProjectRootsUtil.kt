// Stand-in for the host's project-roots utilities.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object ProjectRootsUtil {
  /** The name of the unloaded module whose content root [file] is, if any. */
  @JvmStatic
  fun findUnloadedModuleByContentRoot(file: VirtualFile, project: Project): String? =
    ModuleManager.getInstance(project).findUnloadedModuleByContentRoot(file)
}
