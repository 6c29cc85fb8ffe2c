// Stand-in for the host platform's conversions of the account models to the account service's types.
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
 * Maps account models to the service's types: login modes by constant name; a null user means a
 * failed sign-in; any error message wins over licence ids.
 */
fun JbaServiceConfigurationModel.fromModel() = JbaServiceConfiguration(accountServerUrl)

fun LoginModeModel.fromModel() = LoginMode.valueOf(name)

fun JbaUserModel.fromModel() = JBAData(id, loginName, email)

fun LoginResultModel.fromModel(): LoginResult =
  jbaUser?.let { LoginResult.LoginSuccessful(it.fromModel()) } ?: LoginResult.LoginFailed(errorMessage.orEmpty())

fun LicenseListResultModel.fromModel(): LicenseListResult =
  errorMessage?.let { LicenseListResult.LoadFailed(it) } ?: LicenseListResult.LicenseList(licenseIds)

fun AgreementAcceptanceResultModel.fromModel(): AgreementAcceptanceResult =
  errorMessage?.let { AgreementAcceptanceResult.Failure(it) } ?: AgreementAcceptanceResult.Success
