// Stand-in for the Be UI DSL: sets a control's preferred size.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withPreferredSize(width: Int, height: Int): BeControl = apply { preferredSize.set(BeSize(width, height)) }
