// Stand-in for the host IDE's intention actions (quick fixes and intentions offered by Alt+Enter).
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
  String getText();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file);

  IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file);
}
