/*
 * Robolectric tests of ads, billing and rewards. A purchase counts only when
 * BillingClient.approvePurchases is set; otherwise every billing flow ends cancelled. Bonuses and
 * rewards are read from SharedPreUtils under "key_boom" and "savehint", and the banner is looked
 * for in the current fragment's layout_ads frame.
 */
package com.norrolin.pikachu_android

import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.minotro.games.picachu.R
import com.norrolin.vdframework_android.notification.Notification
import com.norrolin.vdframework_android.notification.NotificationsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Each product id paired with the bonus an approved purchase adds to both booms and hints.
     */
    private val products = listOf(
        MainActivity.KEY_PRODUCT_ID_2 to 25, MainActivity.KEY_PRODUCT_ID_3 to 50, MainActivity.KEY_PRODUCT_ID_4 to 100
    )

    @Before
    fun setUp() = resetStandIns()

    private fun MainActivity.adSlot() = currentFragment().requireView().findViewById<FrameLayout>(R.id.layout_ads)

    @Test
    fun startConfiguresAdsWithTheBannerInTheMenu() {
        val activity = launchApp().get()
        assertTrue(activity.adSlot().getChildAt(0) is AdView)
        // Right after start neither a rewarded ad nor an interstitial is ready, so both report
        // false.
        assertFalse(activity.canShowRewardedAd())
        assertFalse(activity.showInterstitial())
        // a config answer that comes before the menu's ad slot exists
        val early = Robolectric.buildActivity(MainActivity::class.java).create()
        // Only create() has run, so the menu's ad slot does not exist yet when the config answer
        // comes; after resume and idle the banner must still be in place.
        early.get().onGetConfigSuccess(true)
        early.start().resume()
        idle()
        assertTrue(early.get().adSlot().getChildAt(0) is AdView)
    }

    @Test
    fun purchaseFlowsEndUnpaidUnlessCompleted() {
        val activity = launchApp().get()
        val prefs = SharedPreUtils.getInstance(activity)
        for ((id, _) in products) {
            activity.purchaseNoAds(id)
            idle()
        }
        // With flows cancelled nothing changes: the default 3 matches the starting count, so the
        // check holds whether or not the key was written, and the banner stays.
        assertEquals(3, prefs.getInt("key_boom", 3))
        assertEquals(1, activity.adSlot().childCount)
        assertTrue(BillingClient.owned.isEmpty())

        BillingClient.approvePurchases = true
        // Each approved purchase adds its bonus to both counters, 3 + 25 = 28, then 78, then 178,
        // and must be acknowledged; afterwards the ad slot is empty.
        var expected = 3
        for ((id, bonus) in products) {
            activity.purchaseNoAds(id)
            idle()
            expected += bonus
            assertEquals(expected, prefs.getInt("key_boom", 3))
            assertEquals(expected, prefs.getInt("savehint", 3))
            assertTrue(BillingClient.owned.last().isAcknowledged)
        }
        assertEquals(0, activity.adSlot().childCount)
    }

    @Test
    fun anOwnedPurchaseRestoresPremiumAtStart() {
        // An acknowledged purchase owned at launch makes the app premium: no banner, no
        // interstitial, and the offered promo is withheld, since the helper returns none when
        // configured premium.
        BillingClient.owned.add(Purchase(MainActivity.KEY_PRODUCT_ID_3, "token", isAcknowledged = true))
        NotificationsHelper.getInstance().offer(Notification("file:///promo.png", "market://details?id=promoted.game"))
        val activity = launchApp().get()
        assertEquals(0, activity.adSlot().childCount)
        assertFalse(activity.showInterstitial())
        assertEquals(null, activity.notificationLiveData.value)
    }

    @Test
    fun anEarnedRewardSetsHintsOrBoomsToTwo() {
        val activity = launchApp().get()
        val prefs = SharedPreUtils.getInstance(activity)
        val reward = object : RewardItem {
            override fun getType() = "reward"
            override fun getAmount() = 1
        }
        // No rewarded ad is loaded, so showing reports false, yet the requested type picks the
        // counter the reward sets: 1 sets hints, 0 sets booms, each to 2 rather than adding to it.
        assertFalse(activity.showRewardedAd(1))
        activity.adCallback.onUserEarnedReward(reward)
        assertEquals(2, prefs.getInt("savehint", 0))
        activity.showRewardedAd(0)
        activity.adCallback.onUserEarnedReward(reward)
        assertEquals(2, prefs.getInt("key_boom", 0))
    }

    @Test
    fun videoDialogOffersTheRewardAndCloses() {
        val activity = launchApp().get()
        var watched = false
        // Type 1 shows the hint text; tapping watch runs the callback and dismisses the dialog.
        ShowVideoDialog(activity, 1) { watched = true }.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(
            activity.getString(R.string.video_hint),
            dialog.findViewById<android.widget.TextView>(R.id.tv_video_message).text.toString()
        )
        dialog.findViewById<android.view.View>(R.id.btn_video_watch).performClick()
        assertTrue(watched)
        assertFalse(dialog.isShowing)
    }
}
