// Stand-in for the host IDE's kinds of editors.
package com.intellij.openapi.editor

enum class EditorKind { MAIN_EDITOR, DIFF }
