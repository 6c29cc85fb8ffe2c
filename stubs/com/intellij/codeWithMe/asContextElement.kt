// Stand-in for the host IDE's coroutine context element carrying a client id (the one-argument form).
package com.intellij.codeWithMe

import kotlin.coroutines.CoroutineContext

fun asContextElement(clientId: ClientId): CoroutineContext.Element = clientId.asContextElement()
