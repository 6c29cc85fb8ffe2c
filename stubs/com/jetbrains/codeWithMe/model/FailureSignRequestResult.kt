// Stand-in for the protocol's generated SSH-agent model: the client agent did not sign.
package com.jetbrains.codeWithMe.model

class FailureSignRequestResult : SignRequestResult()
