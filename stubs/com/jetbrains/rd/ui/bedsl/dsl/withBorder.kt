// Stand-in for the Be UI DSL: sets a control's border.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeControl

fun BeControl.withBorder(border: BeBorder): BeControl = apply { this.border.set(border) }
