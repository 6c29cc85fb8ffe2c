// Stand-in for the protocol's generated account models: a trial to ask for.
package com.jetbrains.rd.ide.model

data class IssueTrialLicenseParams(val consentOptions: List<String>, val productCode: String)
