// Stand-in for the protocol's generated account models: an accepted user agreement to record.
package com.jetbrains.rd.ide.model

data class RecordAgreementAcceptanceParams(val productCode: String, val documentName: String, val acceptedVersion: String)
