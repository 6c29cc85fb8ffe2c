// Stand-in for the protocol's generated SSH-agent model: a request for the client agent's keys, with who asks.
package com.jetbrains.codeWithMe.model

class RequestIdentitiesArg(val requesterProcessInfo: String?)
