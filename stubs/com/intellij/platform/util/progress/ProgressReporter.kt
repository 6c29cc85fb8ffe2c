// Stand-in for the host IDE's progress reporter. There is no progress UI here: each item's step just runs.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

class ProgressReporter {
  suspend fun <T> itemStep(text: String?, action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
}
