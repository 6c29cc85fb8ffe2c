// Stand-in for the host platform's project of a project id: the open project (one a client session is in) of that name.
package com.jetbrains.rd.platform

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

fun RdProjectId.toProject(): Project? =
  ClientSessionsManager.getAppSessions(ClientKind.ALL).flatMap { it.projectSessions }.map { it.project }.firstOrNull { it.name == value }
