// Stand-in for the hidden reflective calls of the protocol library: their targets are hidden, so no method is
// ever resolved; each resolution throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveCalls {
  fun resolveMethod(id: Long, key: Long): Method = throw UnsupportedOperationException("hidden reflective call $id")

  fun callArguments(): Array<Any?> = emptyArray()

  @JvmStatic
  fun arguments(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic
  fun method(id: Long, key: Long): Method = resolveMethod(id, key)
}
