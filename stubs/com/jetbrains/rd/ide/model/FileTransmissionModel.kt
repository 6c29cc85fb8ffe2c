// Stand-in for the protocol's generated file transfer model: files the backend sends the client, and back.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class FileTransmissionModel {
  val toClient = RdCall<FileTransmission, Unit>()
  val toBackend = RdCall<FileTransmission, Unit>()
}

val IProtocol.fileTransmissionModel: FileTransmissionModel
  get() = getOrCreateExtension(FileTransmissionModel::class) { FileTransmissionModel() }
