// Stand-in for the host IDE's markup model: the range highlighters laid over a document or an editor.
package com.intellij.openapi.editor.markup;

public interface MarkupModel {
  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset);

  RangeHighlighter[] getAllHighlighters();
}
