// Stand-in for Play Billing's Purchase and PurchaseHistoryRecord: the original JSON (a), its
// signature (b) and that JSON parsed (c).
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val a: String, val b: String) {
  val c = JSONObject(a)
}

class PurchaseHistoryRecord(val a: String?, val b: String?) {
  val c = JSONObject(a ?: "{}")
}
