// Stand-in for the protocol's generated Be UI model: a titled border: title, the indent of the content and the margin
// outside.
package com.jetbrains.ide.model.uiautomation

data class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()
