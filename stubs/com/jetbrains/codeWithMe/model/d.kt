// Stand-in for the hidden reflective calls of the plug-in's code (short form): d(args) packs a call's arguments,
// d(id, key) would resolve its hidden method, so it throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

@Suppress("ClassName")
object d {
  @JvmStatic
  fun d(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic
  fun d(id: Long, key: Long): Method = throw UnsupportedOperationException("hidden reflective call $id")
}
