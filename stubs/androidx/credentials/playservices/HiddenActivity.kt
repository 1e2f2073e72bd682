// Stand-in for AndroidX Credentials' HiddenActivity: only its field c is read.
package androidx.credentials.playservices

object HiddenActivity {
  @JvmField val c: Any? = null
}
