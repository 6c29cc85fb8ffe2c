package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Keeps a client's project-view pane in step with the host's tree: the nodes the pane shows, each under the id the
 * client names it by, with its children in order. The tree's changes reach it in the background:
 * a node's changed, inserted or removed children, or a new root to sync anew from (its children then come as
 * insertions). Changes under nodes the pane doesn't show are left out.
 * For as long as the [session] lives, it follows its project's project-view tree: each of the tree's changes runs the
 * matching task off the EDT, in the order the tree fires them. The tree as it stands when the binding is made, and after
 * each structure change, is synced from its root. A task that throws is logged and ends alone.
 */
class BackendProjectViewPaneBinding(session: ClientProjectSession, scope: CoroutineScope) {
  /** A child at [index] among its parent's children (as they are after an insertion, before a removal). */
  class ChildInfo(val index: Int, val node: Any, val isLeaf: Boolean)

  private class PaneNode(val id: Int, var node: Any) {
    val children = ArrayList<PaneNode>()
  }

  private val lock = Any()
  private var nextId = 0
  private val byId = HashMap<Int, PaneNode>()
  private val byNode = HashMap<Any, PaneNode>()

  init {
    val model = ProjectView.getInstance(session.project).treeModel
    val tasks = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    val binding = this
    fun children(e: TreeModelEvent) = e.children.orEmpty().mapIndexed { i, child -> ChildInfo(e.childIndices[i], child, model.isLeaf(child)) }
    /** Syncs anew from [root], then inserts the children of each node under it, parents first, as the tree stands now. */
    fun sync(root: Any?) {
      val task = BackendProjectViewPaneBindingTreeStructureChanged(binding, root)
      tasks.trySend {
        BackendProjectViewPaneBindingWaitTreeModelReady(scope)
        task()
      }
      val nodes = ArrayDeque(listOfNotNull(root))
      while (nodes.isNotEmpty()) {
        val node = nodes.removeFirst()
        val children = List(model.getChildCount(node)) { i -> model.getChild(node, i).let { ChildInfo(i, it, model.isLeaf(it)) } }
        if (children.isNotEmpty()) tasks.trySend(BackendProjectViewPaneBindingTreeNodesInserted(binding, node, model.isLeaf(node), children)::invoke)
        children.forEach { nodes.add(it.node) }
      }
    }
    val listener = object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) {
        val node = e.treePath.lastPathComponent
        tasks.trySend(BackendProjectViewPaneBindingTreeNodesChanged(binding, node, model.isLeaf(node), children(e))::invoke)
      }

      override fun treeNodesInserted(e: TreeModelEvent) {
        val node = e.treePath.lastPathComponent
        tasks.trySend(BackendProjectViewPaneBindingTreeNodesInserted(binding, node, model.isLeaf(node), children(e))::invoke)
      }

      override fun treeNodesRemoved(e: TreeModelEvent) {
        val node = e.treePath.lastPathComponent
        tasks.trySend(BackendProjectViewPaneBindingTreeNodesRemoved(binding, node, model.isLeaf(node), children(e))::invoke)
      }

      override fun treeStructureChanged(e: TreeModelEvent) = sync(e.path?.firstOrNull())
    }
    if (model.root != null) sync(model.root)
    model.addTreeModelListener(listener)
    scope.launch(Dispatchers.Default) {
      try {
        for (task in tasks) {
          try {
            task()
          }
          catch (e: CancellationException) {
            throw e
          }
          catch (e: Throwable) {
            logger<BackendProjectViewPaneBinding>().error(e)
          }
        }
      }
      finally {
        model.removeTreeModelListener(listener)
      }
    }
  }

  suspend fun startSyncingSuspending(root: Any) {
    synchronized(lock) {
      byId.clear()
      byNode.clear()
      show(root)
    }
  }

  suspend fun treeNodesChangedBackground(node: Any, @Suppress("UNUSED_PARAMETER") isLeaf: Boolean, children: List<ChildInfo>) =
    update(node) { parent ->
    for (child in children) {
      val shown = parent.children.getOrNull(child.index) ?: continue
      byNode.remove(shown.node)
      shown.node = child.node
      byNode[child.node] = shown
    }
  }

  suspend fun treeNodesInsertedBackground(node: Any, @Suppress("UNUSED_PARAMETER") isLeaf: Boolean, children: List<ChildInfo>) =
    update(node) { parent ->
    for (child in children.sortedBy { it.index }) {
      parent.children.add(child.index.coerceIn(0, parent.children.size), show(child.node))
    }
  }

  suspend fun treeNodesRemovedBackground(node: Any, @Suppress("UNUSED_PARAMETER") isLeaf: Boolean, children: List<ChildInfo>) =
    update(node) { parent ->
    for (child in children.sortedByDescending { it.index }) {
      if (child.index in parent.children.indices) forget(parent.children.removeAt(child.index))
    }
  }

  /** The node the pane shows under [id], if it still does. */
  fun findNode(id: Int): Any? = synchronized(lock) { byId[id]?.node }

  /** The id the pane knows [node] by, if it shows it. */
  fun idOf(node: Any): Int? = synchronized(lock) { byNode[node]?.id }

  /** The children the pane shows under [node], in order, or null if it doesn't show [node]. */
  fun childrenOf(node: Any): List<Any>? = synchronized(lock) { byNode[node]?.children?.map { it.node } }

  private fun update(node: Any, change: (PaneNode) -> Unit) {
    synchronized(lock) {
      change(byNode[node] ?: return)
    }
  }

  private fun show(node: Any): PaneNode =
    PaneNode(nextId++, node).also {
      byId[it.id] = it
      byNode[node] = it
    }

  private fun forget(shown: PaneNode) {
    byId.remove(shown.id)
    if (byNode[shown.node] === shown) byNode.remove(shown.node)
    shown.children.forEach { forget(it) }
  }
}
