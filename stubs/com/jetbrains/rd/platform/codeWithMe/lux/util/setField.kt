// Stand-in for the host platform's reflective field setter: sets the named field, declared in the object's class or
// one of its superclasses, whatever its visibility.
package com.jetbrains.rd.platform.codeWithMe.lux.util

fun setField(target: Any, name: String, value: Any?) {
  val field = generateSequence<Class<*>>(target.javaClass) { it.superclass }
                .firstNotNullOfOrNull { type -> type.declaredFields.firstOrNull { it.name == name } }
              ?: throw NoSuchFieldException(name)
  field.isAccessible = true
  field.set(target, value)
}
