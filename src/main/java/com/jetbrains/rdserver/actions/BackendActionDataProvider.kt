package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Puts the data of a client's action into [DataSink], from what the host knows of the action ([DataSnapshot]:
 * the client's project session, its selection). The host asks each one registered under [EP_NAME].
 */
interface BackendActionDataProvider {
  fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot)

  companion object {
    val EP_NAME = ExtensionPointName<BackendActionDataProvider>("com.jetbrains.rdserver.backendActionDataProvider")
  }
}
