// Stand-in for the Be UI DSL: a label with the given text.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeLabel

fun label(text: String): BeLabel = BeLabel(false).apply { this.text.set(text) }
