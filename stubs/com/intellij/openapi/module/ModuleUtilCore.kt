// Stand-in for the host's module utilities: the module whose content holds an element.
package com.intellij.openapi.module

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem

object ModuleUtilCore {
  @JvmStatic
  fun findModuleForPsiElement(element: PsiElement): Module? {
    val file = (element as? PsiFileSystemItem ?: element.containingFile)?.virtualFile ?: return null
    return ModuleManager.getInstance(element.project).findModuleForFile(file)
  }
}
