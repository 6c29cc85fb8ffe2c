// Stand-in for the host IDE's ways of showing a tool window's contents.
package com.intellij.openapi.wm

enum class ToolWindowContentUiType { TABBED }
