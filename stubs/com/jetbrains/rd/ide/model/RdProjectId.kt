// Stand-in for the protocol's generated model of a project's id.
package com.jetbrains.rd.ide.model

data class RdProjectId(val value: String)
