// Stand-in for the host's module context of items selected in the project view: a module, or a module's content
// root directory, stands for that module.
package com.intellij.ide.projectView.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

fun moduleContext(project: Project, item: Any?): Module? = when (item) {
  is Module -> item
  is PsiDirectory -> ModuleManager.getInstance(project).findModuleByContentRoot(item.virtualFile)
  is VirtualFile -> ModuleManager.getInstance(project).findModuleByContentRoot(item)
  else -> null
}

fun moduleContexts(project: Project, items: Array<out Any?>): List<Module> = items.mapNotNull { moduleContext(project, it) }.distinct()
