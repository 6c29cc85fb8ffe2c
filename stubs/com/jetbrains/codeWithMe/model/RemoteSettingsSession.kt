// Stand-in for the protocol's generated remote-settings model: one opening of the settings dialog: the pages and
// groups to list, the pages the client opened (by id), the client's search text, apply and cancel from the client;
// the client says when the session may go.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class RemoteSettingsSession(val configurablesInfos: List<ConfigurableInfo>, val groupInfos: List<ConfigurableGroupInfo>) {
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
  val apply = Signal<Unit>()
  val cancel = Signal<Unit>()
  val canBeDisposed = Property(false)
  val plannedToDispose = Property(false)
  val searchText = Property("")
}
