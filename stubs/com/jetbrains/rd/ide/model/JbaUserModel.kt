// Stand-in for the protocol's generated account models: a signed-in user.
package com.jetbrains.rd.ide.model

data class JbaUserModel(val id: String, val loginName: String?, val email: String?)
