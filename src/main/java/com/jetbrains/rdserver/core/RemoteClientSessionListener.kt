package com.jetbrains.rdserver.core

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime

/** Told of a remote client's project session as it starts: once attached (for its lifetime), once started. */
interface RemoteClientSessionListener {
  fun attached(session: RemoteProjectSessionImpl, lifetime: Lifetime) {}

  fun started(session: RemoteProjectSessionImpl, solution: Solution) {}
}
