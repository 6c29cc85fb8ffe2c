// Stand-in for the host IDE's account service, a sign-in and licence service, which is not rebuilt here: its
// instance has no account server, so nobody is signed in, a sign-in fails, and licences, trials and agreement
// records are always refused.
package com.intellij.ui

interface JBAccountInfoService {
  data class JBAData(val id: String, val loginName: String?, val email: String?)

  data class JbaServiceConfiguration(val accountServerUrl: String?)

  enum class LoginMode { AUTO, BROWSER, MANUAL }

  sealed class LoginResult {
    data class LoginSuccessful(val jbaUser: JBAData) : LoginResult()
    data class LoginFailed(val errorMessage: String) : LoginResult()
  }

  sealed class LicenseListResult {
    data class LicenseList(val licenseIds: List<String>) : LicenseListResult()
    data class LoadFailed(val errorMessage: String) : LicenseListResult()
  }

  sealed class AgreementAcceptanceResult {
    object Success : AgreementAcceptanceResult()
    data class Failure(val errorMessage: String) : AgreementAcceptanceResult()
  }

  val userData: JBAData?
  val idToken: String?

  fun getServiceConfiguration(): JbaServiceConfiguration

  fun performLogin(loginMode: LoginMode, authProviderId: String?): LoginResult

  fun getAvailableLicenses(productCode: String): LicenseListResult

  fun issueTrialLicense(productCode: String, consentOptions: List<String>, dryRun: Boolean): LicenseListResult

  fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: String): AgreementAcceptanceResult

  companion object {
    private object NoAccountServer : JBAccountInfoService {
      override val userData: JBAData? get() = null
      override val idToken: String? get() = null

      override fun getServiceConfiguration() = JbaServiceConfiguration(accountServerUrl = null)

      override fun performLogin(loginMode: LoginMode, authProviderId: String?) = LoginResult.LoginFailed("No account server")

      override fun getAvailableLicenses(productCode: String) = LicenseListResult.LoadFailed("Refused: no licence server")

      override fun issueTrialLicense(productCode: String, consentOptions: List<String>, dryRun: Boolean) =
        LicenseListResult.LoadFailed("Refused: no licence server")

      override fun recordAgreementAcceptance(productCode: String, documentName: String, acceptedVersion: String) =
        AgreementAcceptanceResult.Failure("No account server")
    }

    /**
     * Never null here, unlike the platform's getInstance, which gives null where no account
     * service is present. Instead this stub always hands out the object above, which refuses every
     * sign-in, licence and agreement request.
     */
    @JvmStatic
    fun getInstance(): JBAccountInfoService = NoAccountServer
  }
}
