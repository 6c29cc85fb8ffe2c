package com.jetbrains.rdserver.projectView

/**
 * Suspending task that restarts syncing from the captured [root],
 * which must not be null by the time it runs.
 */
internal class BackendProjectViewPaneBindingTreeStructureChanged(
    private val binding: BackendProjectViewPaneBinding,
    private val root: Any?,
) {
    suspend operator fun invoke() {
        binding.startSyncingSuspending(root!!)
    }
}
