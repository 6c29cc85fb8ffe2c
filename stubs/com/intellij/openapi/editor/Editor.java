// Stand-in for the host IDE's editor: a document shown with its caret and its own markup.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.util.Key;
import javax.swing.JComponent;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  MarkupModel getMarkupModel();

  boolean isDisposed();

  JComponent getContentComponent();

  <T> T getUserData(Key<T> key);

  LogicalPosition visualToLogicalPosition(VisualPosition visiblePos);
}
