package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider

/** Deletes the files and directories selected in a client's project view (modules go to the module provider). */
object BackendProjectViewDeleteElementProvider : DeleteProvider
