// Stand-in for the Be UI DSL: sets a control's minimum size.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withMinSize(width: Int, height: Int): BeControl = apply { minSize.set(BeSize(width, height)) }
