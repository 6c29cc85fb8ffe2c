/*
 * Bridges JetBrains Account operations for one client session through the rd model reached via the
 * session's protocol. Each suspend method converts its arguments into a model params object,
 * starts the matching JbaInfoModel call, suspends until the reply arrives, and converts that reply
 * back with fromModel. The userData and idToken properties are both mapped views of the same
 * jbaAuthData property, so they change together with it. Callers get the instance for a session
 * through getInstance.
 */
package com.jetbrains.rdserver.jba

import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.GetLicensesParams
import com.jetbrains.rd.ide.model.IssueTrialLicenseParams
import com.jetbrains.rd.ide.model.JbaInfoModel
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.RecordAgreementAcceptanceParams
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdserver.core.protocol

class BackendJbaInfoModelHost(private val session: ClientAppSession) {

  /**
   * The getter reads session.protocol on each access instead of caching the model, and the
   * property views below read it once when the object is built.
   */
  private val jbaInfoModel: JbaInfoModel
    get() = session.protocol.jbaInfoModel

  suspend fun getServiceConfiguration(): JBAccountInfoService.JbaServiceConfiguration =
    jbaInfoModel.getServiceConfiguration.startSuspending(Unit).fromModel()

  suspend fun performLogin(loginMode: JBAccountInfoService.LoginMode, authProviderId: String?): JBAccountInfoService.LoginResult =
    jbaInfoModel.performLogin.startSuspending(LoginParams(loginMode.toModel(), authProviderId)).fromModel()

  suspend fun getAvailableLicenses(productCode: String): JBAccountInfoService.LicenseListResult =
    jbaInfoModel.getAvailableLicenses.startSuspending(GetLicensesParams(productCode)).fromModel()

  suspend fun issueTrialLicense(productCode: String, consentOptions: List<String>): JBAccountInfoService.LicenseListResult =
    jbaInfoModel.issueTrialLicense.startSuspending(IssueTrialLicenseParams(consentOptions, productCode)).fromModel()

  /**
   * The dry run reuses GetLicensesParams, so it sends only the product code and no consent
   * options.
   */
  suspend fun dryRunIssueTrialLicense(productCode: String): JBAccountInfoService.LicenseListResult =
    jbaInfoModel.issueTrialLicenseDryRun.startSuspending(GetLicensesParams(productCode)).fromModel()

  /**
   * The accepted version is sent in its toString form, because the params object carries it as
   * text.
   */
  suspend fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: Version): JBAccountInfoService.AgreementAcceptanceResult =
    jbaInfoModel.recordAgreementAcceptance.startSuspending(RecordAgreementAcceptanceParams(productCode, documentName, acceptedVersion.toString())).fromModel()

  /** JetBrains Account user of the client session, or null when there is no auth data or user */
  val userData: IPropertyView<JBAccountInfoService.JBAData?> =
    jbaInfoModel.jbaAuthData.map{ data -> data?.jbaUser?.fromModel() }

  /** ID token of the client session, or null when there is no auth data */
  val idToken: IPropertyView<String?> =
    jbaInfoModel.jbaAuthData.map{ data -> data?.idToken }

  companion object {
    /**
     * Returns the service instance looked up from the given session.
     */
    fun getInstance(session: ClientAppSession): BackendJbaInfoModelHost = session.service<BackendJbaInfoModelHost>()
  }
}
