// Stand-in for the protocol's generated account models: the client's signed-in user and id token.
package com.jetbrains.rd.ide.model

data class JbaAuthData(val jbaUser: JbaUserModel?, val idToken: String?)
