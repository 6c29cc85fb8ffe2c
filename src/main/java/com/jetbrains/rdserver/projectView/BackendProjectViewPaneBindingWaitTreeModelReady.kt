package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

/**
 * Suspending task run in a [CoroutineScope]; its body does nothing.
 */
internal object BackendProjectViewPaneBindingWaitTreeModelReady {
    suspend operator fun invoke(scope: CoroutineScope) {
    }
}
