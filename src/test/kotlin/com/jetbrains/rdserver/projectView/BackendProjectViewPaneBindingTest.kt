package com.jetbrains.rdserver.projectView

import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding.ChildInfo
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class BackendProjectViewPaneBindingTest {
  private val binding = BackendProjectViewPaneBinding()

  @Test
  fun `keeps the pane in step with inserted, changed and removed nodes`() = runBlocking {
    binding.startSyncingSuspending("root")
    binding.treeNodesInsertedBackground("root", false, listOf(ChildInfo(0, "a", false), ChildInfo(1, "c", true)))
    binding.treeNodesInsertedBackground("root", false, listOf(ChildInfo(1, "b", true)))
    binding.treeNodesInsertedBackground("a", false, listOf(ChildInfo(0, "a1", true)))
    assertEquals(listOf("a", "b", "c"), binding.childrenOf("root"))

    val bId = binding.idOf("b")!!
    binding.treeNodesChangedBackground("root", false, listOf(ChildInfo(1, "B", false)))
    assertEquals(listOf("a", "B", "c"), binding.childrenOf("root"))
    assertEquals("B", binding.findNode(bId))

    val a1Id = binding.idOf("a1")!!
    binding.treeNodesRemovedBackground("root", false, listOf(ChildInfo(0, "a", false), ChildInfo(2, "c", true)))
    assertEquals(listOf("B"), binding.childrenOf("root"))
    assertNull(binding.findNode(a1Id))
    assertNull(binding.idOf("c"))

    binding.treeNodesInsertedBackground("unshown", false, listOf(ChildInfo(0, "x", true)))
    assertNull(binding.idOf("x"))

    binding.startSyncingSuspending("root2")
    assertNull(binding.findNode(bId))
    assertEquals(emptyList<Any>(), binding.childrenOf("root2"))
  }
}
