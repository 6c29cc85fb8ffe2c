// Stand-in for the host IDE's embedded browser: only the panel type that hosts it.
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  class MyPanel : JPanel()
}
