// Stand-in for the protocol's generated remote-settings model: a page without a component.
package com.jetbrains.codeWithMe.model

class EmptyConfigurableComponentContent : ConfigurableComponentContent()
