// Stand-in for the protocol's generated model: an action's presentation.
package com.jetbrains.rd.ide.model

data class PresentationModel(val text: String?, val enabled: Boolean)
