// Stand-in for the protocol's generated diagnostics models: a log file being sent, by name and transfer id.
package com.jetbrains.codeWithMe.model

import java.util.UUID

data class LogFileData(val name: String, val uuid: UUID)
