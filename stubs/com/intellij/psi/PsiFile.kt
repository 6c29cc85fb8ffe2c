// Stand-in for the host IDE's parsed file: here, the document of a project as it is.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class PsiFile(val project: Project, val document: Document)
