// Stand-in for the host's copy/paste delegator: the copy, cut and paste providers of the elements selected in a
// component of a project.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import javax.swing.JComponent;

public abstract class CopyPasteDelegator {
  private final Editable editable = new Editable();

  public CopyPasteDelegator(Project project, JComponent keyReceiver) {
  }

  protected abstract PsiElement[] getSelectedElements(DataContext dataContext);

  public CopyProvider getCopyProvider() {
    return editable;
  }

  public CutProvider getCutProvider() {
    return editable;
  }

  public PasteProvider getPasteProvider() {
    return editable;
  }

  private final class Editable implements CopyProvider, CutProvider, PasteProvider {
  }
}
