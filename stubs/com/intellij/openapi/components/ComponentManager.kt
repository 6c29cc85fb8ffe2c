// Stand-in for the host IDE's component managers (application, project, client sessions): each one creates
// the services that META-INF/plugin.xml registers for its level on first request, and disposes them with itself.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.PluginDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ComponentManager : Disposable, ComponentManagerEx {
  private val services = HashMap<Class<*>, Any>()
  private val scope = CoroutineScope(SupervisorJob())

  @Volatile
  var isDisposed: Boolean = false
    private set

  /** The level (and, for a client session, the client kind) whose services plugin.xml registers for this manager. */
  protected abstract fun acceptsService(service: PluginDescriptor.Service): Boolean

  fun <T : Any> getService(serviceClass: Class<T>): T? {
    synchronized(services) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val descriptor = PluginDescriptor.services.firstOrNull { acceptsService(it) && it.serviceInterface == serviceClass.name }
                       ?: return null
      val implementation = Class.forName(descriptor.serviceImplementation)
      val instance = instantiate(implementation)
      services[serviceClass] = instance
      return serviceClass.cast(instance)
    }
  }

  private fun instantiate(implementation: Class<*>): Any {
    val constructor = implementation.declaredConstructors.first { constructor ->
      constructor.parameterTypes.all { it.isInstance(this) || it == CoroutineScope::class.java }
    }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) scope else this }.toTypedArray())
  }

  override fun dispose() {
    isDisposed = true
    scope.cancel()
    val created = synchronized(services) { services.values.toList().also { services.clear() } }
    created.filterIsInstance<Disposable>().forEach { it.dispose() }
  }

  override suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T =
    getService(serviceClass) ?: error("No service ${serviceClass.name} registered for $this")
}

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: error("No service ${T::class.java.name} registered for $this")
