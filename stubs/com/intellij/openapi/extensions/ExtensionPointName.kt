// Stand-in for the host IDE's extension points: the extensions of a name are the implementations that
// META-INF/plugin.xml registers under it, created once each.
package com.intellij.openapi.extensions

import com.intellij.openapi.diagnostic.Logger

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T> get() = declared + registered

  private val declared: List<T> by lazy {
    PluginDescriptor.extensions(name).map { extension ->
      val implementation = Class.forName(extension.attributes.getValue("implementation"))
      @Suppress("UNCHECKED_CAST")
      implementation.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as T
    }
  }

  private val registered = java.util.concurrent.CopyOnWriteArrayList<T>()

  val point: ExtensionPoint<T> = object : ExtensionPoint<T> {
    override fun registerExtension(extension: T, lifetime: com.jetbrains.rd.util.lifetime.Lifetime) {
      registered.add(extension)
      lifetime.onTermination { registered.remove(extension) }
    }
  }

  /** The first extension that [predicate] accepts; an extension whose check throws is logged and skipped. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull {
    try {
      predicate(it)
    }
    catch (e: Exception) {
      Logger.getInstance(ExtensionPointName::class.java).error(e)
      false
    }
  }
}
