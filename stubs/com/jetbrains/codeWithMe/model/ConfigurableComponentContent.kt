// Stand-in for the protocol's generated remote-settings model: what a settings page's component shows.
package com.jetbrains.codeWithMe.model

abstract class ConfigurableComponentContent
