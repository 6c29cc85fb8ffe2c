// Stand-in for the hidden reflective calls of the plug-in's code: the method a call names is hidden, so none is
// ever resolved; asking for it throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveCalls {
  @JvmStatic
  fun arguments(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic
  fun method(id: Long, key: Long): Method = throw UnsupportedOperationException("hidden reflective call $id")
}
