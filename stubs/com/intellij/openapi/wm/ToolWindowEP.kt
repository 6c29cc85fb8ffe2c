// Stand-in for the host IDE's tool window declarations: a tool window's id and its factory's class.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

class ToolWindowEP {
  var id: String = ""
  var factoryClass: String = ""

  fun getToolWindowFactory(): ToolWindowFactory =
    Class.forName(factoryClass).getDeclaredConstructor().newInstance() as ToolWindowFactory

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowEP>("com.intellij.toolWindow")
  }
}
