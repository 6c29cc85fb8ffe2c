/*
 * Moves whole files between the backend and one client session over the protocol's file
 * transmission model, matching each incoming file to its waiter by the request's uuid. The handler
 * set at construction and receiveFile meet through the shared map, and whichever runs first
 * creates the deferred. So a file that arrives before anyone waits is kept until receiveFile takes
 * it. Sending reads the whole file into memory on the IO dispatcher.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.ide.model.FileTransmission
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.fileTransmissionModel
import com.jetbrains.rdserver.core.protocol
import java.io.File
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future

/** Sends files to a client and receives the files it sends, each known by its request's id. */
class FileTransmissionHost(private val session: ClientAppSession, private val scope: CoroutineScope) {
  private val model get() = session.protocol.fileTransmissionModel
  /**
   * Pending and arrived transfers by request uuid; an entry lives from first touch until
   * receiveFile removes it.
   */
  private val received = ConcurrentHashMap<UUID, CompletableDeferred<ByteArray>>()

  init {
    // When a second file comes for the same uuid before removal, it is dropped, because completing
    // an already completed deferred has no effect.
    model.toBackend.set { _, file -> receiving(file.request.uuid).complete(file.content); Unit }
  }

  private fun receiving(uuid: UUID) = received.computeIfAbsent(uuid) { CompletableDeferred() }

  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> =
    scope.future(Dispatchers.IO) { model.toClient.startSuspending(FileTransmission(request, file.readBytes())) }

  /** Waits for the file that the client sends for [request] and writes it to [target]. */
  suspend fun receiveFile(request: FileTransmissionRequest, target: File): File {
    target.writeBytes(receiving(request.uuid).await())
    // Removing the entry after the write lets a later request with the same uuid start with a
    // fresh deferred.
    received.remove(request.uuid)
    return target
  }
}

fun ClientAppSession.transmissionHost(): FileTransmissionHost = service<FileTransmissionHost>()
