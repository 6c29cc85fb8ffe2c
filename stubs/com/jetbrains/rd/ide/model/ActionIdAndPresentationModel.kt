// Stand-in for the protocol's generated model: an action's id with its presentation.
package com.jetbrains.rd.ide.model

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)
