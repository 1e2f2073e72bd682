package mfaassertions

import com.google.firebase.auth.FirebaseAuth

interface FactorAssertion

class PhoneCredential private constructor(val verificationId: String, val smsCode: String) {
  companion object {
    fun create(verificationId: String, smsCode: String) = PhoneCredential(verificationId, smsCode)
  }
}

class PhoneFactorAssertion(val credential: PhoneCredential) : FactorAssertion

class TotpFactorAssertion : FactorAssertion

/** Told the user that a sign-in on [auth] signed in. */
class AuthResultCallback(val auth: FirebaseAuth) {
  var signedInUid: String? = null

  fun onSignedIn(uid: String) {
    signedInUid = uid
  }
}
