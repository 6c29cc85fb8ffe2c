// Stand-in for the host platform's walk from a component up to its root.
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component

/** The component, its parent, the parent's parent and so on up to the root. */
fun Component.pathToRoot(): Sequence<Component> = generateSequence(this) { it.parent }
