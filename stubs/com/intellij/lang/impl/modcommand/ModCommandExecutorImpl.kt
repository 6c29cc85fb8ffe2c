// Stand-in for the host IDE's executor of mod-commands. It runs composite commands in turn and reports error
// messages; the commands that edit files, settings or the UI have nothing to act on in this host, so they are done
// at once.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCommandExecutor.BatchExecutionResult
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModNothing
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor

open class ModCommandExecutorImpl : ModCommandExecutor {
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    val result = executeInBatch(context, command)
    if (result is BatchExecutionResult.Error) Logger.getInstance(ModCommandExecutorImpl::class.java).warn(result.message)
  }

  override fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult = when (command) {
    is ModCompositeCommand -> command.commands().map { executeInBatch(context, it) }
                                .firstOrNull { it is BatchExecutionResult.Error } ?: BatchExecutionResult.Done
    is ModDisplayMessage -> BatchExecutionResult.Error(command.messageText)
    is ModNothing -> BatchExecutionResult.NothingToDo
    else -> BatchExecutionResult.Done
  }
}
