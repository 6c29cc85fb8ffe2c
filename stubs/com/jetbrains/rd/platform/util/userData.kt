// Stand-in for the host platform's property delegate that keeps a property's value in its owner's user data.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <R : UserDataHolder, T> userData(): ReadWriteProperty<R, T> = object : ReadWriteProperty<R, T> {
  private val key = Key.create<T>("userData")

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: R, property: KProperty<*>): T = thisRef.getUserData(key) as T

  override fun setValue(thisRef: R, property: KProperty<*>, value: T) = thisRef.putUserData(key, value)
}
