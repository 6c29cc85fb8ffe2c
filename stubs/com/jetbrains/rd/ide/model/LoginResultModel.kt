// Stand-in for the protocol's generated account models: a sign-in's result: the user, or an error.
package com.jetbrains.rd.ide.model

data class LoginResultModel(val jbaUser: JbaUserModel?, val errorMessage: String?)
