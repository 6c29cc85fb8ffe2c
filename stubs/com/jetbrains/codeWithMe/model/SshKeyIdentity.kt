// Stand-in for the protocol's generated SSH-agent model: a key of the client's agent (public key blob, comment).
package com.jetbrains.codeWithMe.model

data class SshKeyIdentity(val blob: ByteArray, val comment: ByteArray)
