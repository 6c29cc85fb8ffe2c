// Stand-in for the protocol's generated remote-settings model: the settings sessions of a client, by key.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.ViewableMap

class RemoteSettingsModel {
  val remoteSettingsSessions = ViewableMap<RemoteSettingsSessionKey, RemoteSettingsSession>()
}
