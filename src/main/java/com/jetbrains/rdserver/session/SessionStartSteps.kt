package com.jetbrains.rdserver.session

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl

// The steps of a client session's start that run on the EDT (see SessionStartJob)

/** Ties the project session to the client's lifetime and tells the listener it is attached. */
internal fun attachClientSession(listener: RemoteClientSessionListener, lifetime: LifetimeDefinition,
                                 projectSession: RemoteProjectSessionImpl) {
  lifetime.onTermination { projectSession.dispose() }
  listener.attached(projectSession, lifetime)
}

/** Marks the solution as being loaded for the client. */
internal fun prepareSolution(solution: Solution) {
  solution.isLoaded.set(false)
}

/** Marks the solution loaded for the client while its session lives, and tells the listener the session started. */
internal fun finishSession(listener: RemoteClientSessionListener, lifetime: LifetimeDefinition,
                           projectSession: RemoteProjectSessionImpl, solution: Solution) {
  solution.isLoaded.set(true)
  lifetime.onTermination { solution.isLoaded.set(false) }
  listener.started(projectSession, solution)
}
