/*
 * Checks that BackendJbaInfoModelHost answers account requests by calling the client's
 * jbaInfoModel and converting the results. The test plays the client. It sets a handler on each
 * model call that forwards to the local JBAccountInfoService and records its arguments. It then
 * calls the host and checks both the returned results and what was recorded. Finally it sets
 * jbaAuthData on the client side and checks that the host's userData and idToken follow each new
 * value.
 */
package com.jetbrains.rdserver.jba

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.gdpr.Version
import com.intellij.openapi.client.ClientType
import com.intellij.ui.JBAccountInfoService
import com.intellij.ui.JBAccountInfoService.LicenseListResult
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.JbaAuthData
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun `asks the client's account service, which refuses licences and trials, and follows its user`() = runBlocking {
    val lifetime = LifetimeDefinition()
    val session = RemoteAppSessionImpl(ClientId("jba"), ClientType.CONTROLLER, Protocol("jba", lifetime))
    val client = session.protocol.jbaInfoModel
    val account = JBAccountInfoService.getInstance()
    val asked = mutableListOf<String>()
    // The handlers append to asked in call order, so the final list shows which arguments each
    // host method passed on.
    client.getServiceConfiguration.set { _, _ -> account.getServiceConfiguration().toModel() }
    client.performLogin.set { _, it -> account.performLogin(it.loginMode.fromModel(), it.authProviderId).toModel() }
    client.getAvailableLicenses.set { _, it -> asked.add(it.productCode); account.getAvailableLicenses(it.productCode).toModel() }
    client.issueTrialLicense.set { _, it -> asked.add("${it.productCode} ${it.consentOptions}"); account.issueTrialLicense(it.productCode, it.consentOptions, false).toModel() }
    // The dry run sends no consent options and true as the last flag. The real trial above sends
    // false.
    client.issueTrialLicenseDryRun.set { _, it -> asked.add("dry ${it.productCode}"); account.issueTrialLicense(it.productCode, emptyList(), true).toModel() }
    client.recordAgreementAcceptance.set { _, it -> asked.add("${it.documentName} ${it.acceptedVersion}"); account.recordAgreementAcceptance(it.productCode, it.documentName, it.acceptedVersion).toModel() }
    try {
      val host = BackendJbaInfoModelHost.getInstance(session)
      // Apart from the configuration, every result here is checked only for its failed or failure
      // variant.
      assertEquals(account.getServiceConfiguration(), host.getServiceConfiguration())
      assertTrue(host.performLogin(JBAccountInfoService.LoginMode.BROWSER, null) is JBAccountInfoService.LoginResult.LoginFailed)
      assertTrue(host.getAvailableLicenses("EX") is LicenseListResult.LoadFailed)
      assertTrue(host.issueTrialLicense("EX", listOf("mail")) is LicenseListResult.LoadFailed)
      assertTrue(host.dryRunIssueTrialLicense("EX") is LicenseListResult.LoadFailed)
      assertTrue(host.recordAgreementAcceptance("EX", "privacy", Version(2, 1)) is JBAccountInfoService.AgreementAcceptanceResult.Failure)
      // The consent list is recorded as "[mail]" and Version(2, 1) as "2.1" in the recorded text.
      assertEquals(listOf("EX", "EX [mail]", "dry EX", "privacy 2.1"), asked)

      assertNull(host.userData.value)
      // JbaUserModel maps to JBAData field by field: id, name and email. The token becomes
      // idToken.
      client.jbaAuthData.set(JbaAuthData(JbaUserModel("42", "ann", "ann@example.org"), "token"))
      assertEquals(JBAccountInfoService.JBAData("42", "ann", "ann@example.org"), host.userData.value)
      assertEquals("token", host.idToken.value)
      // A null user clears userData, while the token still updates.
      client.jbaAuthData.set(JbaAuthData(null, "other"))
      assertNull(host.userData.value)
      assertEquals("other", host.idToken.value)
    }
    finally {
      session.dispose()
      lifetime.terminate()
    }
  }
}
