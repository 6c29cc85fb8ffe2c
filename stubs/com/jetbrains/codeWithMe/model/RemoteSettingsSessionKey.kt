// Stand-in for the protocol's generated remote-settings model: the key of a settings session: the project's id, none
// for the application's.
package com.jetbrains.codeWithMe.model

data class RemoteSettingsSessionKey(val projectId: String?)
