// Stand-in for the protocol's generated model: the caret of an editor.
package com.jetbrains.rd.ide.model

data class RdCaretState(val textControlId: TextControlId, val offset: Int) : RdPatchChange()
