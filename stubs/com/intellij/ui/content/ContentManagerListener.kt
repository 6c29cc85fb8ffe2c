// Stand-in for the host IDE's content manager listeners.
package com.intellij.ui.content

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}

  fun contentRemoved(event: ContentManagerEvent) {}
}
