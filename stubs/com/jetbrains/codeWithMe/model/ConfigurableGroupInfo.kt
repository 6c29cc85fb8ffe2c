// Stand-in for the protocol's generated remote-settings model: a group of settings pages the client lists.
package com.jetbrains.codeWithMe.model

data class ConfigurableGroupInfo(val id: String, val displayName: String)
