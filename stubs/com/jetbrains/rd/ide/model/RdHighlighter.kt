// Stand-in for the protocol's generated model: a highlighted range with the external names of its text attributes keys.
package com.jetbrains.rd.ide.model

data class RdHighlighter(val start: Int, val end: Int, val textAttributesKeys: List<String>)
