// Stand-in for the host IDE's language console: a console view with an input editor below its output.
package com.intellij.execution.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.BorderLayout

class LanguageConsoleImpl(editor: EditorImpl, val consoleEditor: EditorImpl) : ConsoleViewImpl(editor) {
  init {
    add(consoleEditor.component, BorderLayout.SOUTH)
  }
}
