// Stand-in for the protocol's generated account models: the product whose licences (or trial) to ask for.
package com.jetbrains.rd.ide.model

data class GetLicensesParams(val productCode: String)
