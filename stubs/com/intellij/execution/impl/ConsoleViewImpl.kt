// Stand-in for the host IDE's console view: a panel showing its editor.
package com.intellij.execution.impl

import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.BorderLayout
import javax.swing.JPanel

open class ConsoleViewImpl(val editor: EditorImpl) : JPanel(BorderLayout()) {
  init {
    add(editor.scrollPane, BorderLayout.CENTER)
  }
}
