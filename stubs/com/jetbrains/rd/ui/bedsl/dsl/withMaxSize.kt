// Stand-in for the Be UI DSL: sets a control's maximum size.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSize

fun BeControl.withMaxSize(width: Int, height: Int): BeControl = apply { maxSize.set(BeSize(width, height)) }
