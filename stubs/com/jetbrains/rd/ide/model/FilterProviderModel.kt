// Stand-in for the protocol's generated console filter model of a project: the client asks for the highlighters of
// console text and to follow one of its hyperlinks.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdEndpoint
import com.jetbrains.rd.util.reactive.Signal

class FilterProviderModel {
  val applyFilter = RdEndpoint<FilterContext, List<FilterHighlighterModelBase>>()
  val navigate = Signal<FilterNavigationContext>()
}

val ProjectModel.filterProviderModel: FilterProviderModel
  get() = getOrCreateExtension(FilterProviderModel::class) { FilterProviderModel() }
