// Stand-in for the host IDE's intention that runs one inspection over a scope the user picks in a dialog. There are
// no inspections or dialogs in this host, so it is never available.
package com.intellij.codeInspection.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

open class RunInspectionIntention(private val shortName: String) : IntentionAction {
  override fun getText() = "Run inspection '$shortName'"
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) = false
  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {}
  override fun generatePreview(project: Project, editor: Editor?, file: PsiFile?): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}
