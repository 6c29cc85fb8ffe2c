// Stand-in for the host IDE's executor of mod-commands (an application service).
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor

interface ModCommandExecutor {
  fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)

  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult

  /** How a command ran without the user: done, nothing to do, or an error with its message. */
  sealed interface BatchExecutionResult {
    object Done : BatchExecutionResult
    object NothingToDo : BatchExecutionResult
    data class Error(val message: String) : BatchExecutionResult
  }
}
