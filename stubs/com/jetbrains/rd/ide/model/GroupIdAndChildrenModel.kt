// Stand-in for the protocol's generated model: a group's id with its children.
package com.jetbrains.rd.ide.model

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionModel>)
