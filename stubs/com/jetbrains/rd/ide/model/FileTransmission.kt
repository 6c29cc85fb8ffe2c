// Stand-in for the protocol's generated file transfer models: a file transferred, with its content.
package com.jetbrains.rd.ide.model

class FileTransmission(val request: FileTransmissionRequest, val content: ByteArray)
