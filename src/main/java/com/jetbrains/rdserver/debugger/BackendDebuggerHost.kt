package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientType

/** The backend's side of the clients' debugger. */
object BackendDebuggerHost {
  /** Whether the client is shown the debugger as a Lux window drawn here: every remote client but a full front end, which has its own. */
  fun useLuxDebugger(session: ClientAppSession): Boolean = session.isRemote && session.type != ClientType.FRONTEND
}
