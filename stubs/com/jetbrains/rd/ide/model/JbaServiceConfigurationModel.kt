// Stand-in for the protocol's generated account models: the account service's configuration.
package com.jetbrains.rd.ide.model

data class JbaServiceConfigurationModel(val accountServerUrl: String?)
