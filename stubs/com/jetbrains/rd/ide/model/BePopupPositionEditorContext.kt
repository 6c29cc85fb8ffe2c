// Stand-in for the protocol's model of a popup placed at an editor's caret.
package com.jetbrains.rd.ide.model

data class BePopupPositionEditorContext(val textControlId: TextControlId) : BePopupPositionContext()
