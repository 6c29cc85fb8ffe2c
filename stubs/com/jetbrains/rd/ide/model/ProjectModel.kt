// Stand-in for the protocol's generated project model: a project's part of a client's protocol, holding the models
// (extensions) that the backend and the client share for that project.
package com.jetbrains.rd.ide.model

import kotlin.reflect.KClass

class ProjectModel(val projectName: String) {
  private val extensions = HashMap<KClass<*>, Any>()

  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T = synchronized(extensions) {
    @Suppress("UNCHECKED_CAST")
    extensions.getOrPut(clazz, create) as T
  }
}
