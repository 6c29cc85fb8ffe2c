// Stand-in for the protocol's generated tool window model: where the client shows the tool window, its title and
// its state (unset until the backend sets it).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty

class BeToolWindow(
  val position: BeToolWindowPosition,
  val title: BeToolWindowTitle,
  val canCloseContents: Boolean = false,
  val sideTool: Boolean = false,
) {
  val state = OptProperty<BeToolWindowState>()
}
