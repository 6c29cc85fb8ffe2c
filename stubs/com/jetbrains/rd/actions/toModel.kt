// Stand-in for the host platform's conversion of an action's presentation into the protocol's model.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.PresentationModel

fun Presentation.toModel(@Suppress("UNUSED_PARAMETER") action: AnAction): PresentationModel = PresentationModel(text, isEnabled)
