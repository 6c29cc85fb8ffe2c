// Stand-in for the host platform's id of a project in the protocol: its name.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project

fun Project.getRdProjectId(): String = name
