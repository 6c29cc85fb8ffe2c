// Stand-in for the host IDE's content manager events: which content, at which index.
package com.intellij.ui.content

class ContentManagerEvent(val source: ContentManager, val content: Content, val index: Int)
