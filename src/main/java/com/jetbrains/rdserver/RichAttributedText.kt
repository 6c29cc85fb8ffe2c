package com.jetbrains.rdserver

import com.jetbrains.ide.model.popups.RdRichAttributedText

/** The text as the client shows it. */
fun String.toRichAttributedText(): RdRichAttributedText = RdRichAttributedText(this)
