// Stand-in for the reactive protocol framework's viewable maps (write side).
package com.jetbrains.rd.util.reactive

interface IMutableViewableMap<K : Any, V : Any> : MutableMap<K, V>, IViewableMap<K, V>
