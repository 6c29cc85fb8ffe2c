// Stand-in for the host platform's protocol id of a project: its name.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project

val Project.rdProjectId: String get() = name
