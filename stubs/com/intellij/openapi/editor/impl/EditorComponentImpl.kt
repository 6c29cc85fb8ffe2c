// Stand-in for the host IDE's editor component: the focusable Swing component of an editor, painted unless the
// editor suppresses painting.
package com.intellij.openapi.editor.impl

import java.awt.Graphics
import javax.swing.JComponent

class EditorComponentImpl(val editor: EditorImpl) : JComponent() {
  init {
    isFocusable = true
  }

  override fun paint(g: Graphics) {
    if (!editor.isPaintingSuppressed) super.paint(g)
  }
}
