// Stand-in for the protocol's generated account models: how to sign in.
package com.jetbrains.rd.ide.model

enum class LoginModeModel { AUTO, BROWSER, MANUAL }
