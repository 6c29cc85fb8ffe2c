package com.jetbrains.rdserver.projectView

/**
 * Suspending task that hands the captured [node], [isLeaf] and [children]
 * to [BackendProjectViewPaneBinding.treeNodesRemovedBackground].
 */
internal class BackendProjectViewPaneBindingTreeNodesRemoved(
    private val binding: BackendProjectViewPaneBinding,
    private val node: Any,
    private val isLeaf: Boolean,
    private val children: List<BackendProjectViewPaneBinding.ChildInfo>,
) {
    suspend operator fun invoke() {
        binding.treeNodesRemovedBackground(node, isLeaf, children)
    }
}
