package com.norrolin.pikachu_android

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * MainActivity's link to the store's billing: connects on creation, looks up products and owned
 * purchases, launches purchase flows and hands every answer to [listener].
 */
class PurchaseHelper(private val activity: Activity, private val listener: PurchaseHelperListener) :
    PurchasesUpdatedListener {
    interface PurchaseHelperListener {
        fun onServiceConnected(resultCode: Int)
        fun onSkuQueryResponse(skuDetails: MutableList<SkuDetails>?)
        fun onPurchasehistoryResponse(purchasedItems: MutableList<Purchase>?)
        fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
    }

    private val billingClient =
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                listener.onServiceConnected(billingResult.responseCode)
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    fun getBillingClient() = billingClient

    fun getSkuDetails(skuIds: List<String>, skuType: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build()
        billingClient.querySkuDetailsAsync(params) { _, skuDetails -> listener.onSkuQueryResponse(skuDetails) }
    }

    fun getPurchasedItems(skuType: String) {
        listener.onPurchasehistoryResponse(billingClient.queryPurchases(skuType).purchasesList)
    }

    fun launchBillingFLow(skuDetails: SkuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        listener.onPurchasesUpdated(billingResult.responseCode, purchases)
    }
}
