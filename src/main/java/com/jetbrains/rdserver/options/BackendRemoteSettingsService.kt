package com.jetbrains.rdserver.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.platform.util.idea.LifetimedService

/**
 * Serves the settings dialog to a remote client while the client's session lasts: the application's settings for its
 * app session, a project's for each of its project sessions (plugin.xml registers it at both levels).
 */
class BackendRemoteSettingsService : LifetimedService {
  constructor(session: ClientAppSession) {
    BackendRemoteSettingsHost(serviceLifetime, null, session).bind()
  }

  constructor(session: ClientProjectSession) {
    BackendRemoteSettingsHost(serviceLifetime, session.project, session.appSession).bind()
  }
}
