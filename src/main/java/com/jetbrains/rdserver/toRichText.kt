package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.RichText
import java.awt.Color

/** This text as rich text of one part, in [foreground] (the client's default colour when null). */
fun String.toRichText(foreground: Color? = null): RichText = RichText(listOf(RichText.Part(this, foreground?.rgb)))
