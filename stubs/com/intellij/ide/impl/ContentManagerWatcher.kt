// Stand-in for the host IDE's content-manager watcher: a tool window is available while its content manager holds
// contents.
package com.intellij.ide.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  @JvmStatic
  fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    toolWindow.setAvailable(contentManager.contents.isNotEmpty())
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentAdded(event: ContentManagerEvent) = toolWindow.setAvailable(true)

      override fun contentRemoved(event: ContentManagerEvent) = toolWindow.setAvailable(contentManager.contents.isNotEmpty())
    })
  }
}
