// Stand-in for the protocol's generated model: an action the client shows, by id, and whether it is a group.
package com.jetbrains.rd.ide.model

data class ActionModel(val id: String, val isGroup: Boolean)
