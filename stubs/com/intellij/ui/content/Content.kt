// Stand-in for the host IDE's contents: a tab of a tool window, a component with its display name.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String?)
