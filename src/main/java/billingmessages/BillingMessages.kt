package billingmessages

class BillingResultMessage(val responseCode: Long, val debugMessage: String)

class PurchaseMessage(val originalJson: String, val signature: String, val purchaseToken: String)

class TokenResponse {
  var billingResult: BillingResultMessage? = null
  var token: String? = null
}

class CodeResponse {
  var billingResult: BillingResultMessage? = null
  var code: String? = null
}

class PurchasesResponse {
  var billingResult: BillingResultMessage? = null
  var purchases: List<*>? = null
}

class PurchaseHistoryResponse {
  var billingResult: BillingResultMessage? = null
  var purchases: List<*>? = null
}

class PurchaseHistoryRecordMessage {
  var quantity: Long? = null
  var purchaseTime: Long? = null
  var developerPayload: String? = null
  var originalJson: String? = null
  var purchaseToken: String? = null
  var signature: String? = null
  var products: List<String>? = null
}
