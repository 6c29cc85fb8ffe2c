// Stand-in for the reactive protocol framework's protocol: one per client connection, holding the models
// (protocol extensions) both sides share. Both sides live in this process, so a model is one object that the
// backend and the client side each use from their end.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.reflect.KClass

interface IProtocol {
  val lifetime: Lifetime

  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}

class Protocol(val name: String, override val lifetime: Lifetime) : IProtocol {
  private val extensions = HashMap<KClass<*>, Any>()

  override fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T = synchronized(extensions) {
    @Suppress("UNCHECKED_CAST")
    extensions.getOrPut(clazz, create) as T
  }

  override fun toString() = "Protocol($name)"
}
