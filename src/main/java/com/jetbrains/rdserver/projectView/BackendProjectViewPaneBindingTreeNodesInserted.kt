package com.jetbrains.rdserver.projectView

/**
 * Suspending task that hands the captured [node], [isLeaf] and [children]
 * to [BackendProjectViewPaneBinding.treeNodesInsertedBackground].
 */
internal class BackendProjectViewPaneBindingTreeNodesInserted(
    private val binding: BackendProjectViewPaneBinding,
    private val node: Any,
    private val isLeaf: Boolean,
    private val children: List<BackendProjectViewPaneBinding.ChildInfo>,
) {
    suspend operator fun invoke() {
        binding.treeNodesInsertedBackground(node, isLeaf, children)
    }
}
