// Stand-in for the host IDE's popup title: a caption holding a label with the title's icon (the inactive one when
// the label is disabled).
package com.intellij.ui

import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JLabel

class TitlePanel(regularIcon: Icon?, inactiveIcon: Icon?) : CaptionPanel() {
  private val label = JLabel(regularIcon).also {
    it.disabledIcon = inactiveIcon
    add(it, BorderLayout.CENTER)
  }

  fun setText(text: String) {
    label.text = text
  }
}
