// Stand-in for the protocol's model of a popup placed in the active window of a project.
package com.jetbrains.rd.ide.model

data class BePopupPositionActiveWindowContext(val projectId: String) : BePopupPositionContext()
