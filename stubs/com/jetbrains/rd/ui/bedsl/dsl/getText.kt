// Stand-in for the host platform's reading of a label model's text.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeLabel

fun BeLabel.getText(): String = text.value
