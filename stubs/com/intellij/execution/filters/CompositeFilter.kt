// Stand-in for the host IDE's composite console filter: the items of all its filters together. The stand-in's
// filters have no heavy (background) part.
package com.intellij.execution.filters

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project

class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val items = filters.flatMap { it.applyFilter(line, entireLength)?.resultItems.orEmpty() }
    return if (items.isEmpty()) null else Filter.Result(items)
  }

  fun shouldRunHeavy(): Boolean = false

  fun applyHeavyFilter(document: DocumentImpl, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit) {
  }

  override fun toString() = "CompositeFilter($project, $filters)"
}
