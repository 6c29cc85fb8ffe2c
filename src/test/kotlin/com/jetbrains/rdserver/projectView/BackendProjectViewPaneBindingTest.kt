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

  private suspend fun await(done: () -> Boolean) = withTimeout(5000) { while (!done()) delay(10) }

  @Test
  fun `the host tree's changes reach the binding's ids while the session lives`() = runBlocking {
    val binding = session.service<BackendProjectViewPaneBinding>()
    val tree = ProjectView.getInstance(project).treeModel
    val (root, a, b, a1) = listOf("root", "a", "b", "a1").map(::DefaultMutableTreeNode)
    tree.setRoot(root)
    tree.insertNodeInto(b, root, 0)
    tree.insertNodeInto(a, root, 0)
    tree.insertNodeInto(a1, a, 0)
    await { binding.childrenOf(a) == listOf(a1) }
    assertEquals(listOf(a, b), binding.childrenOf(root))

    val (bId, a1Id) = listOf(binding.idOf(b)!!, binding.idOf(a1)!!)
    tree.nodeChanged(b)
    tree.removeNodeFromParent(a)
    await { binding.childrenOf(root) == listOf(b) }
    assertEquals(b, binding.findNode(bId))
    assertNull(binding.findNode(a1Id))

    tree.setRoot(DefaultMutableTreeNode("root2"))
    await { binding.findNode(bId) == null }
    assertEquals(emptyList<Any>(), binding.childrenOf(tree.root))

    session.dispose()
    await { tree.treeModelListeners.isEmpty() }
  }
}
