// Stand-in for the host platform's patch engine: the changes the backend sends a client (documents, editors,
// markup) are gathered in sessions; a closed session's changes are built into one patch and sent to the client
// (sentPatches) if it was opened so, otherwise its opener builds the patch itself.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchChange
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal
import java.io.Closeable

class PatchEngine {
  private val sessions = ArrayDeque<AccumulatingSession>()

  val sentPatches = Signal<RdPatch>()

  val hasActivePatch: Boolean get() = synchronized(sessions) { sessions.isNotEmpty() }

  val currentSession: PatchSession? get() = synchronized(sessions) { sessions.lastOrNull()?.session }

  fun softAssertThereIsNoActivePatch(message: String) {
    if (hasActivePatch) logger<PatchEngine>().error(message)
  }

  fun openAccumulatingSession(sendOnClose: Boolean, description: String): AccumulatingSession =
    AccumulatingSession(PatchSession(description), sendOnClose).also { synchronized(sessions) { sessions.addLast(it) } }

  fun closeCurrentSession(description: String) {
    val closing = synchronized(sessions) { sessions.removeLastOrNull() } ?: return
    logger<PatchEngine>().debug { "closed ${closing.session.description}: $description" }
    closing.session.scope.terminate()
    if (closing.sendOnClose) {
      val patch = closing.session.buildPatchAndClear()
      if (patch.changes.isNotEmpty()) sentPatches.fire(patch)
    }
  }

  inner class AccumulatingSession(val session: PatchSession, val sendOnClose: Boolean) : Closeable {
    override fun close() {
      if (currentSession === session) closeCurrentSession(session.description)
    }
  }

  class PatchSession(val description: String) {
    private val changes = ArrayList<RdPatchChange>()
    internal val scope = LifetimeDefinition()

    /** Lives while the session is open. */
    val changeScope: Lifetime get() = scope

    fun add(change: RdPatchChange) {
      synchronized(changes) { changes.add(change) }
    }

    fun buildPatchAndClear(): RdPatch = synchronized(changes) { RdPatch(changes.toList()).also { changes.clear() } }
  }
}
