// Stand-in for the host IDE's constrained read actions. Documents here are committed as soon as they change and
// there is no write lock to wait for, so the action runs at once.
package com.intellij.openapi.application

@Suppress("RedundantSuspendModifier", "UNUSED_PARAMETER")
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()
