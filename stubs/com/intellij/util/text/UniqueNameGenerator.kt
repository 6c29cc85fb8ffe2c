// Stand-in for the host IDE's unique name generator: a name not given before, the wanted one or it with a number.
package com.intellij.util.text

class UniqueNameGenerator {
  private val names = HashSet<String>()

  fun generateUniqueName(name: String): String = synchronized(names) {
    generateSequence(1) { it + 1 }.map { if (it == 1) name else "${name}_$it" }.first { names.add(it) }
  }
}
