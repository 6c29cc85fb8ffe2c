package com.jetbrains.rdserver.protocol

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.core.protocol

/** Hands each client's protocol the models of its session once the session may receive messages. */
class PerClientProtocolExtListenerManager {
  /** Puts the solution's model on the client's protocol, so that its messages reach the client from now on. */
  fun startDeliveringMessages(projectSession: RemoteProjectSessionImpl, solution: Solution) {
    projectSession.appSession.protocol.getOrCreateExtension(Solution::class) { solution }
  }
}
