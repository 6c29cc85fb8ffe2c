// Stand-in for the protocol's generated console filter models: console text to filter and the kind of filters.
package com.jetbrains.rd.ide.model

data class FilterContext(val text: String, val filterKind: FilterKind)
