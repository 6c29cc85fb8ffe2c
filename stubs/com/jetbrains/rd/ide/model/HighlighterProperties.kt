// Stand-in for the protocol's generated model of a highlighter's properties: its layer and how its range grows.
package com.jetbrains.rd.ide.model

data class HighlighterProperties(val layer: Int, val exactRange: Boolean, val greedyToLeft: Boolean, val greedyToRight: Boolean)
