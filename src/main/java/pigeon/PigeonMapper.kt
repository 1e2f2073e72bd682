package pigeon

import billing.BillingOutcome
import billingmessages.BillingResultMessage
import billingmessages.PurchaseMessage
import com.android.billingclient.api.Purchase

object PigeonMapper {
  fun fromBillingResult(outcome: BillingOutcome) = BillingResultMessage(outcome.responseCode.toLong(), outcome.debugMessage)

  /** Null stays null. */
  fun fromPurchasesList(purchases: List<*>?): List<PurchaseMessage>? =
    purchases?.map { (it as Purchase).let { purchase -> PurchaseMessage(purchase.a, purchase.b, purchase.c.optString("purchaseToken")) } }
}
