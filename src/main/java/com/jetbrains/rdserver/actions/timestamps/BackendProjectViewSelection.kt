package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import javax.swing.tree.DefaultMutableTreeNode

/** The nodes selected in a client's project-view pane when it fired an action, by the ids its pane knows them by. */
class BackendProjectViewSelection(val nodeIds: List<Int>) {
  /**
   * The project-view nodes of the selection (a tree node's user object), as the [session]'s pane binding knows them;
   * nodes gone since are left out.
   */
  fun getNodes(session: ClientProjectSession): List<Any> {
    val binding = session.service<BackendProjectViewPaneBinding>()
    return nodeIds.mapNotNull { binding.findNode(it) }.map { (it as? DefaultMutableTreeNode)?.userObject ?: it }
  }
}
