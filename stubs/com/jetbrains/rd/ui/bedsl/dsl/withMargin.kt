// Stand-in for the Be UI DSL: sets a control's margin.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMargin

fun BeControl.withMargin(margin: BeMargin): BeControl = apply { this.margin.set(margin) }
