// Stand-in for the protocol's model of a popup placed at a position in an editor.
package com.jetbrains.rd.ide.model

data class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: TextControlId) : BePopupPositionContext()
