package webview

import android.webkit.WebChromeClient

/** Keeps the instances that Dart created, by identifier. */
class InstanceManager {
  val instances = HashMap<Long, Any>()

  fun addDartCreatedInstance(identifier: Long, instance: Any) {
    instances[identifier] = instance
  }
}

class ProxyApiRegistrar(val instanceManager: Any)

class CallbackProxyApi(val registrar: ProxyApiRegistrar)

class ChannelProxyApi(val registrar: ProxyApiRegistrar)

class WebkitProxyApi(val registrar: ProxyApiRegistrar)

class CallbackProxy(val api: CallbackProxyApi) : WebChromeClient()

class ChannelProxy(val channelName: String, val api: ChannelProxyApi)

class ReferenceRequest(val identifier: Long)

enum class SslErrorType { DATE_INVALID, EXPIRED, ID_MISMATCH, INVALID, NOT_YET_VALID, UNTRUSTED, UNKNOWN }
