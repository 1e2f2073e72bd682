// Stand-in for Firebase Authentication, a plain sign-in stand-in with no server: one instance per
// app ([a]), a client ([e]) that finishes a second-factor sign-in for the given uid at once, and the
// tenant id ([k], none here).
package com.google.firebase.auth

import apps.AppInstance
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import mfaassertions.AuthResultCallback
import mfaassertions.PhoneFactorAssertion
import mfaassertions.TotpFactorAssertion

class FirebaseAuth private constructor(@JvmField val a: AppInstance) {
  @JvmField val e = Client()
  @JvmField var k: String? = null

  class Client {
    fun zza(app: AppInstance, session: Any?, assertion: PhoneFactorAssertion, uid: String, callback: AuthResultCallback) =
      signIn(uid, callback)

    fun zza(app: AppInstance, session: Any?, assertion: TotpFactorAssertion, uid: String, tenantId: String?, callback: AuthResultCallback) =
      signIn(uid, callback)

    private fun signIn(uid: String, callback: AuthResultCallback): Task<Any?> {
      callback.onSignedIn(uid)
      return Tasks.forResult(uid)
    }
  }

  companion object {
    private val instances = HashMap<AppInstance, FirebaseAuth>()

    @JvmStatic
    fun getInstance(app: AppInstance) = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth(app) } }
  }
}
