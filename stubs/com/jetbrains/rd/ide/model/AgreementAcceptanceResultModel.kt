// Stand-in for the protocol's generated account models: an agreement record's result: no error, or one.
package com.jetbrains.rd.ide.model

data class AgreementAcceptanceResultModel(val errorMessage: String?)
