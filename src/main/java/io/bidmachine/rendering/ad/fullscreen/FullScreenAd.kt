/*
 * Wraps an AdView as a full-screen ad, gating its lifecycle with an AdState machine and relaying
 * the view's events to one optional listener. start registers a private inner listener on the view
 * and starts it. Each view callback then goes through a notify method, which mostly forwards the
 * event only when the matching state transition is accepted. Every listener call is posted to the
 * UI thread through UiThread2. show launches through FullScreenAdLauncher only when the state
 * reports loaded, and destroy tears down the state before the view.
 */
package io.bidmachine.rendering.ad.fullscreen

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.AdViewEventListener
import io.bidmachine.rendering.internal.state.AdState
import io.bidmachine.rendering.internal.state.AdStateMachine
import io.bidmachine.rendering.model.AdError2
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.MessageHolder
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.UiThread2
import io.bidmachine.util.viewabilitytracker.model.ViewabilityActionEvent

class FullScreenAd(context: Context, adParams: AdParams) {

    /**
     * Read inside each posted block at delivery time, so replacing or clearing the listener also
     * affects events already queued.
     */
    private var listener: FullScreenAdListener? = null

    private val state: AdState = AdStateMachine("FullScreenAd")
    /**
     * The view is built with the application context; an Activity is supplied only later through
     * attachToActivity.
     */
    private val adView = AdView(context.applicationContext, adParams)

    fun setListener(listener: FullScreenAdListener?) {
        this.listener = listener
    }

    fun setWatermark(watermark: Drawable?) {
        adView.setWatermark(watermark)
    }

    fun start() {
        // When the state rejects the start, nothing happens, so a repeated call neither registers
        // a second listener nor starts the view again.
        if (state.canStart()) {
            adView.setAdViewListener(AdViewListener())
            adView.start()
        }
    }

    fun isAdViewValid(): Boolean = adView.isValid()

    fun show(context: Context) {
        if (isLoaded()) {
            FullScreenAdLauncher.launch(this, context)
        } else {
            // Goes through reportError, so the listener gets onError rather than onShowError.
            reportError(AdError2("FullScreenAd not loaded"))
        }
    }

    fun isLoaded(): Boolean = state.isLoaded()

    fun isStateReady(): Boolean = state.isReady()

    fun reportError(error: AdError2) {
        // Posted with no state check, so errors are still delivered after destroy.
        UiThread2.post {
            listener?.onError(this, error)
        }
    }

    fun attachToActivity(activity: Activity) {
        adView.attach(activity)
    }

    // Called when the ad view has ended: clears it, then reports it as shown and completed.
    fun handleViewEnd() {
        clearAdView()
        notifyAdShown()
        notifyAdCompleted()
    }

    fun destroy() {
        // The state is destroyed first, so from then on the isDestroyed checks drop action and
        // broken-creative events.
        state.destroy()
        adView.destroy()
    }

    private fun notifyAdShown() {
        // Uses tryShow(false), while notifyAdStart uses tryShow(true) on the same machine. Whether
        // a repeated shown report, such as one from handleViewEnd, reaches the listener is decided
        // by the state machine, not here.
        if (state.tryShow(false)) {
            UiThread2.post {
                listener?.onAdShown(this)
            }
        }
    }

    private fun clearAdView() {
        adView.clear()
    }

    private fun notifyAdCompleted() {
        if (state.tryComplete()) {
            UiThread2.post {
                listener?.onViewEnd(this)
            }
        }
    }

    private fun notifyAdDismissed() {
        if (state.tryDismiss()) {
            UiThread2.post {
                listener?.onAdDismissed(this)
            }
        }
    }

    private fun notifyExpired() {
        if (state.tryExpire()) {
            UiThread2.post {
                listener?.onAdExpired(this)
            }
        }
    }

    private fun notifyActionEvent(
        actionEvent: ViewabilityActionEvent,
        messageHolder: MessageHolder?
    ) {
        if (state.isDestroyed()) return
        UiThread2.post {
            listener?.onActionEvent(this, actionEvent, messageHolder)
        }
    }

    private fun notifyComponent(component: SystemComponent?) {
        // The component state is reset and the event posted unconditionally, even after destroy,
        // unlike action events.
        state.resetComponent()
        UiThread2.post {
            listener?.onComponent(this, component)
        }
    }

    private fun notifyBrokenCreative(brokenCreativeEvent: BrokenCreativeEvent) {
        if (state.isDestroyed()) return
        UiThread2.post {
            listener?.onBrokenCreative(this, brokenCreativeEvent)
        }
    }

    private fun notifyError(error: AdError2) {
        // A show error passes through tryLoad(false) and is reported as onShowError, separate from
        // the onError path of reportError.
        if (state.tryLoad(false)) {
            UiThread2.post {
                listener?.onShowError(this, error)
            }
        }
    }

    private fun notifyAdStart() {
        if (state.tryShow(true)) {
            UiThread2.post {
                listener?.onAdStart(this)
            }
        }
    }

    private fun notifyAdLoaded() {
        // Loading succeeds through tryLoad(true), the same transition family that show errors use
        // with false.
        if (state.tryLoad(true)) {
            UiThread2.post {
                listener?.onAdLoaded(this)
            }
        }
    }

    private fun notifyPrivacySheet(privacySheetParams: PrivacySheetParams) {
        // Posted with no state check or transition.
        UiThread2.post {
            listener?.onPrivacySheet(this, privacySheetParams)
        }
    }

    /**
     * Each view callback maps to one notify method, except onError, which goes to reportError, and
     * onViewEnd, which goes to handleViewEnd.
     */
    private inner class AdViewListener : AdViewEventListener {

        override fun onAdShown(adView: AdView) {
            notifyAdShown()
        }

        override fun onAdLoaded(adView: AdView) {
            notifyAdLoaded()
        }

        override fun onAdStart(adView: AdView) {
            notifyAdStart()
        }

        override fun onError(adView: AdView, error: AdError2) {
            reportError(error)
        }

        override fun onShowError(adView: AdView, error: AdError2) {
            notifyError(error)
        }

        override fun onAdExpired(adView: AdView) {
            notifyExpired()
        }

        override fun onAdDismissed(adView: AdView) {
            notifyAdDismissed()
        }

        override fun onComponent(adView: AdView, component: SystemComponent?) {
            notifyComponent(component)
        }

        override fun onActionEvent(
            adView: AdView,
            actionEvent: ViewabilityActionEvent,
            messageHolder: MessageHolder?
        ) {
            notifyActionEvent(actionEvent, messageHolder)
        }

        override fun onPrivacySheet(adView: AdView, privacySheetParams: PrivacySheetParams) {
            notifyPrivacySheet(privacySheetParams)
        }

        override fun onBrokenCreative(adView: AdView, brokenCreativeEvent: BrokenCreativeEvent) {
            notifyBrokenCreative(brokenCreativeEvent)
        }

        override fun onViewEnd(adView: AdView) {
            // Ending the view clears it, then may also report shown and completed.
            handleViewEnd()
        }

    }

}
