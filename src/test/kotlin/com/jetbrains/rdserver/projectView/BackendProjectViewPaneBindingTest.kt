/*
 * Tests how BackendProjectViewPaneBinding mirrors the host's project view tree model. The binding
 * hands out ids for nodes and lists their children as the host tree is built, edited, replaced and
 * reloaded. Updates reach the binding asynchronously, so each check first waits with await until
 * the expected state appears. Disposing the session must also remove the binding's listener from
 * the host tree model.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendProjectViewPaneBindingTest {
  private val lifetime = LifetimeDefinition()
  private val project = Project("tree")
  private val appSession = RemoteAppSessionImpl(ClientId("client"), ClientType.CONTROLLER, Protocol("client", lifetime))
  private val session = RemoteProjectSessionImpl(appSession, project)

  @AfterEach
  fun tearDown() {
    session.dispose()
    appSession.dispose()
    lifetime.terminate()
  }

  /**
   * Polls every 10 ms and fails with a timeout after 5 seconds.
   */
  private suspend fun await(done: () -> Boolean) = withTimeout(5000) { while (!done()) delay(10) }

  @Test
  fun `the host tree's changes reach the binding's ids while the session lives`() = runBlocking {
    val binding = session.service<BackendProjectViewPaneBinding>()
    val tree = ProjectView.getInstance(project).treeModel
    val (root, a, b, a1) = listOf("root", "a", "b", "a1").map(::DefaultMutableTreeNode)
    tree.setRoot(root)
    tree.insertNodeInto(b, root, 0)
    // Inserting a at index 0 after b puts a first, giving the children a, b.
    tree.insertNodeInto(a, root, 0)
    tree.insertNodeInto(a1, a, 0)
    await { binding.childrenOf(a) == listOf(a1) }
    assertEquals(listOf(a, b), binding.childrenOf(root))

    // The ids are captured before the edits so they can be looked up after the nodes change or go
    // away.
    val (bId, a1Id) = listOf(binding.idOf(b)!!, binding.idOf(a1)!!)
    // A content change keeps b's id, while removing a also drops its child a1.
    tree.nodeChanged(b)
    tree.removeNodeFromParent(a)
    await { binding.childrenOf(root) == listOf(b) }
    assertEquals(b, binding.findNode(bId))
    assertNull(binding.findNode(a1Id))

    // A new root clears every old id, and the new root shows no children.
    tree.setRoot(DefaultMutableTreeNode("root2"))
    await { binding.findNode(bId) == null }
    assertEquals(emptyList<Any>(), binding.childrenOf(tree.root))

    session.dispose()
    // Disposing the session unregisters the binding from the host tree model.
    await { tree.treeModelListeners.isEmpty() }
  }

  /** [node] and what the binding shows under it, as `name(child, ...)`. */
  private fun BackendProjectViewPaneBinding.shown(node: Any): String =
    "$node" + childrenOf(node)!!.let { if (it.isEmpty()) "" else it.joinToString(", ", "(", ")") { child -> shown(child) } }

  /**
   * Renders the host tree in the same format, to compare it with what the binding shows.
   */
  private fun TreeNode.whole(): String = "$this" + if (childCount == 0) "" else children().toList().joinToString(", ", "(", ")") { it.whole() }

  @Test
  fun `the binding shows the whole tree when it is made, after a structure change and after a new root`() = runBlocking {
    val tree = ProjectView.getInstance(project).treeModel
    val (root, core, src, a, b) = listOf("root", "core", "src", "A.kt", "B.kt").map(::DefaultMutableTreeNode)
    root.add(core.apply { add(src.apply { add(a); add(b) }) })
    root.add(DefaultMutableTreeNode("legacy"))
    root.add(DefaultMutableTreeNode("notes.txt"))
    tree.setRoot(root)
    // The binding is made only after the tree is complete, so the first check covers its initial
    // scan of an existing tree.
    val binding = session.service<BackendProjectViewPaneBinding>()
    await { binding.idOf(b) != null }
    assertEquals(root.whole(), binding.shown(root))

    tree.reload()
    // D.kt is inserted after A.kt and B.kt, so src should then show three children.
    tree.insertNodeInto(DefaultMutableTreeNode("D.kt"), src, 2)
    await { binding.childrenOf(src)?.size == 3 }
    assertEquals(root.whole(), binding.shown(root))

    // A null root in between must not stop the binding from picking up root2.
    tree.setRoot(null)
    val root2 = DefaultMutableTreeNode("root2").apply { add(DefaultMutableTreeNode("core")) }
    tree.setRoot(root2)
    await { binding.childrenOf(root2) != null }
    assertEquals("root2(core)", binding.shown(root2))
  }
}
