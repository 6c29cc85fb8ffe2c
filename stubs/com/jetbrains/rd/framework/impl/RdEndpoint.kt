// Stand-in for the reactive protocol framework's endpoint: a call whose serving side answers with a task, which it
// may set later; the other side starts the call and gets the task's value (an error while no handler is set).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime

class RdEndpoint<TReq, TRes> {
  @Volatile
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = handler
  }

  suspend fun startSuspending(request: TReq): TRes {
    val handler = checkNotNull(handler) { "No handler is set for this call" }
    return handler(Lifetime.Eternal, request).await()
  }
}
