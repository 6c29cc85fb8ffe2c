package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.PatchEngine
import java.util.WeakHashMap

private val engines = WeakHashMap<ClientAppSession, PatchEngine>()

/** The patch engine that gathers the changes sent to this session's client: one per session. */
fun ClientAppSession.getEngine(): PatchEngine = synchronized(engines) { engines.getOrPut(this) { PatchEngine() } }
