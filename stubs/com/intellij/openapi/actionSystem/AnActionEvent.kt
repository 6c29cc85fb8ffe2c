// Stand-in for the host IDE's action event: the presentation being updated and the place the action is shown in.
package com.intellij.openapi.actionSystem

class AnActionEvent(val presentation: Presentation, val place: String)
