// Stand-in for the reactive protocol framework's call interface.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

interface IRdCall<TReq, TRes> {
  fun set(handler: suspend (Lifetime, TReq) -> TRes)

  suspend fun startSuspending(request: TReq): TRes
}
