// Stand-in for the host IDE's declarations of a tool window's extraction mode.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName

class ToolWindowExtractorEP {
  var id: String = ""
  var mode: ToolWindowExtractorMode = ToolWindowExtractorMode.UNSUPPORTED

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowExtractorEP>("com.intellij.toolWindowExtractorMode")
  }
}
