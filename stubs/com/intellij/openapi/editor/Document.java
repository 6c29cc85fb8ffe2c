// Stand-in for the host IDE's document: the text of a file or of an editor.
package com.intellij.openapi.editor;

public interface Document {
  String getText();
}
