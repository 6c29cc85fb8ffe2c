// Stand-in for the host IDE's extension point: the host registers its own extensions there, beside those that
// plugin.xml names, each until its lifetime ends.
package com.intellij.openapi.extensions

import com.jetbrains.rd.util.lifetime.Lifetime

interface ExtensionPoint<T : Any> {
  fun registerExtension(extension: T, lifetime: Lifetime)
}
