// Stand-in for the host IDE's tool window types.
package com.intellij.openapi.wm

enum class ToolWindowType { DOCKED }
