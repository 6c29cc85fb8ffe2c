package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.LxAbstractComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxGraphicsAdapter
import com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm

/** The Lux connection of a client: alive while the client's protocol is; adapters bound to it draw for that client. */
internal class LuxHostConnection(val session: ClientAppSession) {
  val lifetime: Lifetime = session.protocol.lifetime.createNested()

  /** Draws [adapter]'s window into [model] for [lifetime], a flush watchdog watching it. */
  fun bindAdapter(lifetime: Lifetime, adapter: LuxComponentAdapter, model: LxAbstractComponent): LuxGraphicsAdapter {
    val watchdog = LuxFlushAwareAlarm(adapter)
    lifetime.onTermination { Disposer.dispose(watchdog) }
    return LuxGraphicsAdapter(this, adapter.window, model, watchdog::notifyFlush)
  }

  override fun toString(): String = "LuxHostConnection(${session.clientId.value})"
}
