// Stand-in for the host IDE's position in an editor as shown (folded regions and soft wraps counted as shown).
package com.intellij.openapi.editor

data class VisualPosition @JvmOverloads constructor(val line: Int, val column: Int, val leansRight: Boolean = false)
