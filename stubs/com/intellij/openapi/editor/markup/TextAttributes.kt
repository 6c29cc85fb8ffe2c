// Stand-in for the host IDE's text attributes: the colour of a highlighted range.
package com.intellij.openapi.editor.markup

import java.awt.Color

data class TextAttributes(val foregroundColor: Color?)
