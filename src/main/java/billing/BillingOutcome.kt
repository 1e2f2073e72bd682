package billing

class BillingOutcome(val responseCode: Int, val debugMessage: String)
