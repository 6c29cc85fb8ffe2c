// Stand-in for the host platform's conversions of the account service's types to the account models.
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ui.JBAccountInfoService.AgreementAcceptanceResult
import com.intellij.ui.JBAccountInfoService.JBAData
import com.intellij.ui.JBAccountInfoService.JbaServiceConfiguration
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.intellij.ui.JBAccountInfoService.LoginMode
import com.intellij.ui.JBAccountInfoService.LoginResult
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel

/**
 * Maps the service's types to account models: login modes by constant name; a failure keeps its
 * message, with a null user or an empty licence list.
 */
fun JbaServiceConfiguration.toModel() = JbaServiceConfigurationModel(accountServerUrl)

fun LoginMode.toModel() = LoginModeModel.valueOf(name)

fun JBAData.toModel() = JbaUserModel(id, loginName, email)

fun LoginResult.toModel() = when (this) {
  is LoginResult.LoginSuccessful -> LoginResultModel(jbaUser.toModel(), null)
  is LoginResult.LoginFailed -> LoginResultModel(null, errorMessage)
}

fun LicenseListResult.toModel() = when (this) {
  is LicenseListResult.LicenseList -> LicenseListResultModel(licenseIds, null)
  is LicenseListResult.LoadFailed -> LicenseListResultModel(emptyList(), errorMessage)
}

fun AgreementAcceptanceResult.toModel() = when (this) {
  is AgreementAcceptanceResult.Success -> AgreementAcceptanceResultModel(null)
  is AgreementAcceptanceResult.Failure -> AgreementAcceptanceResultModel(errorMessage)
}
