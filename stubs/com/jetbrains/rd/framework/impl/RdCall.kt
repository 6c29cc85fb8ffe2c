// Stand-in for the reactive protocol framework's calls: the side that serves a call sets its handler, the other
// side starts the call and gets the handler's answer (an error while no handler is set).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.util.lifetime.Lifetime

class RdCall<TReq, TRes> : IRdCall<TReq, TRes> {
  @Volatile
  private var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  override fun set(handler: suspend (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  override suspend fun startSuspending(request: TReq): TRes {
    val handler = checkNotNull(handler) { "No handler is set for this call" }
    return handler(Lifetime.Eternal, request)
  }

  /** Sets a handler that answers from the request alone. */
  fun set(handler: (TReq) -> TRes) = set { _: Lifetime, request: TReq -> handler(request) }
}
