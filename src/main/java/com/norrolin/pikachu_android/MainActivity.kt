/*
 * Ties the game screen to ads, in-app purchases and server-driven notifications. PurchaseHelper is
 * created in onCreate. Once its service connects, onServiceConnected asks for product details and
 * owned purchases, and those answers fill the SkuDetails fields and post premiumLiveData. Ads are
 * built only after onGetConfigSuccess reports a loaded server config, because every ad unit ID
 * comes from ServerConfig. The premium flag is the shared state: its observer reconfigures
 * notifications and strips the banner, while the banner and interstitial paths check it before
 * showing.
 */
package com.norrolin.pikachu_android

import android.media.AudioManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.norrolin.vdframework_android.data.ServerConfig
import com.norrolin.vdframework_android.delegate.INotificationsHelper
import com.norrolin.vdframework_android.notification.Notification
import com.norrolin.vdframework_android.notification.NotificationsHelper
import com.norrolin.vdframework_android.utils.AppDataManager
import com.minotro.games.picachu.R

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class MainActivity : AppCompatActivity(), INotificationsHelper, PurchaseHelper.PurchaseHelperListener {
    private lateinit var purchaseHelper: PurchaseHelper
    private var bannerView: AdView?= null
    private var mInterstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by showRewardedAd and read when the reward arrives: 1 writes to DrawView.SAVE_HINT, and
     * any other value writes to DrawView.KEY_BOOM.
     */
    var type = 0

    /**
     * Cleared when an interstitial shows and set back by a timer, so interstitials are spaced by
     * the server's minimum interval.
     */
    private var canShowInterstitial = true
    /**
     * Null until purchase history or a purchase update arrives. It becomes true once any of the
     * three products is owned.
     */
    private val premiumLiveData = MutableLiveData<Boolean>()
    val notificationLiveData = MutableLiveData<Notification?>()
    /**
     * The container that currently holds the banner, kept so that a later premium result can empty
     * it.
     */
    private var parrentViewAds: ViewGroup?= null
    /**
     * Filled by onSkuQueryResponse. purchaseNoAds does nothing while the matching field is still
     * null.
     */
    private var productSkuDetails2: SkuDetails?= null
    private var productSkuDetails3: SkuDetails?= null
    private var productSkuDetails4: SkuDetails?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        volumeControlStream = AudioManager.STREAM_MUSIC
        setContentView(R.layout.activity_main)
        purchaseHelper = PurchaseHelper(this, this)
        AppDataManager.getInstance().init(this, false)
        // Configured as non-premium first. The observer below configures again once ownership is
        // known.
        NotificationsHelper.getInstance().configure(this, false, packageName)

        premiumLiveData.observe(this, Observer {
            // Any non-null result, true or false, restarts notifications with the real premium
            // flag and forwards a pending notification to notificationLiveData.
            if (it != null){
                NotificationsHelper.getInstance().configure(this, it, packageName)

                NotificationsHelper.getInstance().onStart()
                val notification = NotificationsHelper.getInstance().aNotificationInfoToShow
                if (notification != null) {
                    notificationLiveData.postValue(notification)
                }
            }

            if (it == true) {
                // A premium user loses the banner immediately, even if it was added before the
                // purchase history arrived.
                parrentViewAds?.removeAllViews()
            }


        })
    }

    override fun onResume() {
        super.onResume()
        NotificationsHelper.getInstance().onResume()
    }

    override fun onDestroy() {
        NotificationsHelper.getInstance().onDestroy()
        bannerView?.destroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_PRODUCT_ID_2 = "com.norrolin.android.picachu.2usd"
        const val KEY_PRODUCT_ID_3 = "com.norrolin.android.picachu.3usd"
        const val KEY_PRODUCT_ID_4 = "com.norrolin.android.picachu.4usd"

    }


    /**
     * Runs from onGetConfigSuccess so the ad unit IDs are loaded. It builds all three ad kinds and
     * then starts loading them.
     */
    private fun initAds() {
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus) {
            }
        })

        bannerView = AdView(this@MainActivity)
        bannerView?.let {
            it.adSize = getAdSizeBanner()
            it.adUnitId = ServerConfig.getInstance().adid_admob_banner
            Log.e("KeyBanner", ServerConfig.getInstance().adid_admob_banner)
            // addBannerViewTo may have stored a container before this view existed, so the banner
            // is attached here to that remembered container.
            if (premiumLiveData.value != true) parrentViewAds?.addView(it)
        }

        mInterstitialAd = InterstitialAd(this@MainActivity)
        mInterstitialAd?.apply {
            adUnitId = ServerConfig.getInstance().adid_admob_interstitial_image
            adListener = interstitialListener
            Log.e("KeyInterstitial", ServerConfig.getInstance().adid_admob_interstitial_image)
        }

        createRewardedAd()
        requestAds()
    }

    private fun getAdSizeBanner(): AdSize {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)

        val density: Float = outMetrics.density

        // Falls back to the screen width while the container is missing or not laid out yet
        var adWidthPixels = parrentViewAds?.width?.toFloat() ?: 0f
        // If the container is missing or not yet laid out, its width reads as 0, so the full
        // screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The width is converted from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp for
        // the adaptive size.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    /**
     * Load results are ignored. canShowRewardedAd polls isLoaded instead.
     */
    var adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
        }

        override fun onRewardedAdFailedToLoad(errorCode: Int) {
        }
    }

    val adCallback = object : RewardedAdCallback() {
        override fun onUserEarnedReward(reward: RewardItem) { // Reward the user.
            if (type == 1) {
                // Stores the value 2 under the key. It does not add to the current count.
                SharedPreUtils.getInstance(this@MainActivity).saveInt(DrawView.SAVE_HINT, 2)
            } else {
                SharedPreUtils.getInstance(this@MainActivity).saveInt(DrawView.KEY_BOOM, 2)
            }
        }

        override fun onRewardedAdClosed() {
            super.onRewardedAdClosed()

            // A RewardedAd shows only once, so a fresh one is created and loaded after each close.
            createRewardedAd()

        }

        override fun onRewardedAdOpened() {
            super.onRewardedAdOpened()
        }

        override fun onRewardedAdFailedToShow(errorCode: Int) {
            super.onRewardedAdFailedToShow(errorCode)
        }
    }

    private fun createRewardedAd() {
        rewardedAd = RewardedAd(this@MainActivity, ServerConfig.getInstance().adid_admob_rewardvideo)
        Log.e("KeyRewardedAd", ServerConfig.getInstance().adid_admob_rewardvideo)
        if (rewardedAd != null) {
            val adRequest = AdRequest.Builder().build()
            rewardedAd!!.loadAd(adRequest, adLoadCallback)
        }
    }

    /**
     * Both the banner and the interstitial load requests are skipped while initAds has not run,
     * because their fields stay null until then.
     */
    fun requestAds() {
        val adRequest = AdRequest.Builder().build()
        bannerView?.loadAd(adRequest)
        mInterstitialAd?.loadAd(AdRequest.Builder().build())
    }

    fun addBannerViewTo(parrentView: ViewGroup) {
        // Premium users never get the banner, and the container is not remembered in that case.
        if (premiumLiveData.value == true) return
        // A view can have only one parent, so the banner is detached from its previous container
        // before being added.
        bannerView?.parent?.let {
            (it as ViewGroup).removeView(bannerView)
        }

        bannerView?.let {
            parrentView.addView(it)
        }

        this.parrentViewAds = parrentView
    }

    fun showRewardedAd(type: Int): Boolean {
        // The type is stored even when no ad is ready, so adCallback always reads the most recent
        // request.
        this.type = type
        if (canShowRewardedAd()) {
            rewardedAd!!.show(this, adCallback)
            return true
        }
        return false
    }

    fun canShowRewardedAd() : Boolean{
        return rewardedAd != null && rewardedAd!!.isLoaded
    }

    private val interstitialListener = object : AdListener() {
        override fun onAdClosed() {
            super.onAdClosed()
            // Reloads right after closing so the next showInterstitial call finds a loaded ad.
            mInterstitialAd?.loadAd(AdRequest.Builder().build())
        }
    }

    fun showInterstitial(): Boolean {
        if (premiumLiveData.value == true) return false
        if (canShowInterstitial) {
            if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()

                canShowInterstitial = false

                val timer = Timer()
                // The server interval is in seconds, e.g. 30 becomes 30000 ms before
                // canShowInterstitial is set to true again.
                val  delayMilis : Long = ServerConfig.getInstance().fullScreenAdFreeBetweenAdShowMinTimeInterval * 1000L
                timer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            canShowInterstitial = true
                            // Cancelling ends this Timer's background thread after its single run.
                            timer.cancel()
                        }
                    },
                    delayMilis
                )
                return true
            }
        }
        return false
    }

    override fun onGetConfigSuccess(success: Boolean) {
        Log.e("Debug", "onGetConfigSuccess")
        if (success) {
            val notification = NotificationsHelper.getInstance().aNotificationInfoToShow
            // Posts only if nothing is queued yet, so a notification already posted by the premium
            // observer is not sent twice.
            if (notification != null && notificationLiveData.value == null) {
                notificationLiveData.postValue(notification)

            }

            // Ads start only on success. A failed config leaves every ad field null, so the show
            // methods return false.
            initAds()
        }
    }

    override fun showInterstitialAds(notification: Notification?, adType: Int) {

    }

    override fun userJustClickTryNowWithBonusData(bonusData: JSONObject?) {

    }

    fun purchaseNoAds(productID: String) {
        // Any ID other than the first two maps to productSkuDetails4.
        val skuDetail = when(productID) {
            KEY_PRODUCT_ID_2 -> productSkuDetails2
            KEY_PRODUCT_ID_3 -> productSkuDetails3
            else -> productSkuDetails4
        }

        if (skuDetail != null) {
            purchaseHelper.launchBillingFLow(skuDetail)

        }

    }

    override fun onServiceConnected(resultCode: Int) {
        // Both queries need a connected billing service. Their answers come back through
        // onSkuQueryResponse and onPurchasehistoryResponse.
        purchaseHelper.getSkuDetails(listOf(KEY_PRODUCT_ID_2, KEY_PRODUCT_ID_3, KEY_PRODUCT_ID_4), BillingClient.SkuType.INAPP)

        purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP)
    }

    override fun onSkuQueryResponse(skuDetails: MutableList<SkuDetails>?) {
        // A null list leaves all three fields unchanged.
        skuDetails?.forEach {
            if (it.sku == KEY_PRODUCT_ID_2) {
                productSkuDetails2 = it
            }

            if (it.sku == KEY_PRODUCT_ID_3) {
                productSkuDetails3 = it
            }

            if (it.sku == KEY_PRODUCT_ID_4) {
                productSkuDetails4 = it
            }
        }


    }

    override fun onPurchasehistoryResponse(purchasedItems: MutableList<Purchase>?) {
        // Returns on the first owned product, so true is posted at most once.
        purchasedItems?.let { it ->
            it.forEach {
                if (it.sku == KEY_PRODUCT_ID_2 || it.sku == KEY_PRODUCT_ID_3 || it.sku == KEY_PRODUCT_ID_4) {
                    premiumLiveData.postValue(true)
                    return
                }
            }
        }

        // Reached for a null list, an empty list or no matching SKU, which marks the user as
        // non-premium.
        premiumLiveData.postValue(false)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Only the first purchase that matches one of the three products is handled.
            val purchased = purchases.firstOrNull { it.sku == KEY_PRODUCT_ID_2 || it.sku == KEY_PRODUCT_ID_3 || it.sku == KEY_PRODUCT_ID_4 }
            if (purchased != null){
                // A purchase in any other state, such as pending, grants nothing yet.
                if (purchased.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    premiumLiveData.postValue(true)
                    val pref = SharedPreUtils.getInstance(this)
                    when(purchased.sku) {
                        KEY_PRODUCT_ID_2 -> {
                            // Both counters start from a default of 3 when unset, so a first
                            // purchase of this product stores 3 + 25 = 28 under each key.
                            pref.saveInt("key_boom", pref.getInt("key_boom", 3)+25)
                            pref.saveInt("savehint", pref.getInt("savehint", 3)+25)
                        }
                        KEY_PRODUCT_ID_3 -> {
                            pref.saveInt("key_boom", pref.getInt("key_boom", 3)+50)
                            pref.saveInt("savehint", pref.getInt("savehint", 3)+50)
                        }
                        KEY_PRODUCT_ID_4 -> {
                            pref.saveInt("key_boom", pref.getInt("key_boom", 3)+100)
                            pref.saveInt("savehint", pref.getInt("savehint", 3)+100)
                        }
                    }

                    // Grant entitlement to the user.
                    if (!purchased.isAcknowledged) { // Acknowledge the purchase if it hasn't already been acknowledged

                        // The purchase token identifies what is acknowledged. The listener ignores
                        // the result.
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchased.purchaseToken)
                        purchaseHelper.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams.build(), AcknowledgePurchaseResponseListener {

                        })
                    }

                }
            }
        }
    }


}
