// Stand-in for the protocol's generated tool window states.
package com.jetbrains.ide.model.uiautomation

enum class BeToolWindowState { Hidden, Visible }
