// Stand-in for the protocol's generated remote-settings model: a settings page the client lists: its id, name and
// group.
package com.jetbrains.codeWithMe.model

data class ConfigurableInfo(val id: String, val displayName: String, val groupId: String)
