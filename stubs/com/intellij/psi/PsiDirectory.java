// Stand-in for the host's PSI of a directory.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
}
