// Stand-in for the protocol's generated remote-settings model: a page's component, whose content the backend sets.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

class ConfigurableComponent {
  val content = Property<ConfigurableComponentContent?>(null)
}
