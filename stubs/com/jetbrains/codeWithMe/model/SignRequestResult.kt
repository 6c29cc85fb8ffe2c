// Stand-in for the protocol's generated SSH-agent model: the client agent's answer to a sign request.
package com.jetbrains.codeWithMe.model

abstract class SignRequestResult
