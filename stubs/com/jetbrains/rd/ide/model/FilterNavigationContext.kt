// Stand-in for the protocol's generated console filter models: a hyperlink of filtered console text to follow.
package com.jetbrains.rd.ide.model

data class FilterNavigationContext(val text: String, val filterKind: FilterKind, val hyperlink: FilterHyperlinkModel)
