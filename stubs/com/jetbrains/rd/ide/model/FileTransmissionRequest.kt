// Stand-in for the protocol's generated file transfer models: a file to transfer, by name and id.
package com.jetbrains.rd.ide.model

import java.util.UUID

data class FileTransmissionRequest(val name: String, val uuid: UUID)
