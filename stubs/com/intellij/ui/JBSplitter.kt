// Stand-in for the host IDE's splitter panel.
package com.intellij.ui

import javax.swing.JPanel

open class JBSplitter : JPanel()
