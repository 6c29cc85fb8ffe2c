// Stand-in for the protocol's generated account models: parameters of a sign-in.
package com.jetbrains.rd.ide.model

data class LoginParams(val loginMode: LoginModeModel, val authProviderId: String?)
