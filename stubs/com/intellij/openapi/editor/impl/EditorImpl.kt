// Stand-in for the host IDE's editor: a caret and a selection over its text, its component in a scroll pane, and
// painting that can be suppressed (while the client shows the editor itself).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.SelectionModel
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorImpl(val text: String, val editorKind: EditorKind = EditorKind.MAIN_EDITOR) {
  val caretModel = CaretModel()
  val selectionModel = SelectionModel()
  val component: JComponent = EditorComponentImpl(this)
  val scrollPane = JScrollPane(component)

  var isPaintingSuppressed: Boolean = false
    private set

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
  }
}
