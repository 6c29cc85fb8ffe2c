// Stand-in for the protocol's generated account models: licences found or issued, or an error.
package com.jetbrains.rd.ide.model

data class LicenseListResultModel(val licenseIds: List<String>, val errorMessage: String?)
