// Stand-in for the host IDE's position in an editor's document: line and column.
package com.intellij.openapi.editor

data class LogicalPosition @JvmOverloads constructor(val line: Int, val column: Int, val leansForward: Boolean = false)
