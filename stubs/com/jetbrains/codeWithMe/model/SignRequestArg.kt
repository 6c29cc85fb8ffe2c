// Stand-in for the protocol's generated SSH-agent model: a request to sign data with one of the client agent's keys.
package com.jetbrains.codeWithMe.model

class SignRequestArg(val publicKeyBlob: ByteArray, val data: ByteArray, val flags: UInt, val requesterProcessInfo: String?)
