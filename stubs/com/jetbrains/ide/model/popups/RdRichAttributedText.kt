// Stand-in for the protocol's model of a text shown on the client.
package com.jetbrains.ide.model.popups

data class RdRichAttributedText(val text: String)
