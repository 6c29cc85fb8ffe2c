// Stand-in for the host IDE's PSI helpers: every document of a project is a file of it, the same one each time.
package com.intellij.psi.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.WeakHashMap

object PsiUtilBase {
  private val files = WeakHashMap<Document, PsiFile>()

  @JvmStatic
  fun getPsiFileInEditor(editor: Editor, project: Project): PsiFile? {
    if (editor.isDisposed || project.isDisposed) return null
    return synchronized(files) { files.getOrPut(editor.document) { PsiFile(project, editor.document) } }
  }
}
