// Stand-in for the protocol's generated SSH-agent model: a signature the client agent made.
package com.jetbrains.codeWithMe.model

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()
