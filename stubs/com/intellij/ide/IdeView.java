// Stand-in for the host's IDE view: the directories where new files of the current context go.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
  PsiDirectory[] getDirectories();
}
