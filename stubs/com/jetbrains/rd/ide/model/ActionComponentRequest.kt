// Stand-in for the protocol's generated model: a client's request for the component of an action shown in a place.
package com.jetbrains.rd.ide.model

data class ActionComponentRequest(val actionId: String, val place: String)
