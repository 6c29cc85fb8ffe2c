// Stand-in for the host IDE's write-intent read action. There is no read-write lock here: the action just runs.
package com.intellij.openapi.application

fun <T> writeIntentReadAction(action: () -> T): T = action()
