// Stand-in for the protocol's generated model: a preview the client shows, as the text before and after.
package com.jetbrains.ide.model.popups

data class RdIntentionPreviewInfo(val originalText: String, val modifiedText: String)
