// Stand-in for the host IDE's content managers: the contents (tabs) of a tool window, one of them selected, shown in
// one component; listeners hear of contents added and removed.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;

public interface ContentManager extends Disposable {
  JComponent getComponent();
  Content getSelectedContent();
  Content[] getContents();
  void addContent(Content content);
  boolean removeContent(Content content, boolean dispose);
  void addContentManagerListener(ContentManagerListener listener);
}
