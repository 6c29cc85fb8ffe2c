// Stand-in for the host's project-view nodes: a tree node of the project view, over a file or another value.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewNode<T> extends AbstractTreeNode<T> {
  protected ProjectViewNode(Project project, T value) {
    super(project, value);
  }

  public VirtualFile getVirtualFile() {
    return getValue() instanceof VirtualFile ? (VirtualFile)getValue() : null;
  }
}
