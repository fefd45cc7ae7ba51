/*
 * Coordinates view animations for ad elements and phases by keeping one AnimationSession per view
 * id in a concurrent map. Each public call launches a coroutine in the given scope and resolves
 * the view on the main dispatcher, returning early if no view is produced. startAnimation and
 * playAnimation register sessions through attachSession, and animateElement, runAnimation and
 * prepareAndAnimate later play them. A play request for a view with no stored session only runs
 * its callbacks. Cancellation removes a session from the map before cancelling it, so isAnimating
 * reports false for that id until another session is attached.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.internal.AdElement
import io.bidmachine.rendering.internal.AdPhase
import io.bidmachine.rendering.internal.CoroutineDispatchers
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.util.awaitLayout
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefaultAnimationController(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
) : AnimationController {

    /**
     * Keyed by View.id, so views that share an id replace each other's sessions in this map.
     */
    private val sessions = ConcurrentHashMap<Int, AnimationSession>()

    override fun startAnimation(
        adElement: AdElement,
        showAnimation: Boolean,
        eventType: AnimationEventType,
    ) {
        launchBackground {
            val view = loadElementView(adElement) ?: return@launchBackground
            val session = createAnimationSession(adElement.prepareAnimation(), showAnimation)
            // blockAnimationsUntilReady decides whether preparation waits for the view's next
            // layout pass.
            view.attachSession(session, eventType, adElement.blockAnimationsUntilReady())
        }
    }

    private suspend fun loadElementView(adElement: AdElement): View? =
        withContext(coroutineDispatchers.main()) { adElement.createView() }

    override fun animateElement(
        adPhase: AdPhase,
        eventType: AnimationEventType,
        showAnimation: Boolean,
        onAnimationStart: Runnable?,
        onAnimationEnd: Runnable?,
    ) {
        // Runs wholly on the main dispatcher and always passes waitForView as true, whereas
        // runAnimation lets the element decide whether to wait.
        launchMain {
            val view = loadView(adPhase) ?: return@launchMain
            view.applyAnimation(eventType, showAnimation, true, onAnimationStart, onAnimationEnd)
        }
    }

    private suspend fun loadView(adPhase: AdPhase): View? =
        withContext(coroutineDispatchers.main()) { adPhase.getView() }

    override fun playAnimation(adPhase: AdPhase, eventType: AnimationEventType) {
        launchBackground {
            val view = loadView(adPhase) ?: return@launchBackground
            val session = createAnimationSession(adPhase.prepareAnimation())

            // Phase views always wait for layout before their session is prepared.
            view.attachSession(session, eventType, true)
        }
    }

    override fun cancelAnimation(adPhase: AdPhase) {
        launchBackground {
            val view = loadView(adPhase) ?: return@launchBackground
            cancelViewAnimation(view)
        }
    }

    /**
     * Reads the map directly with no coroutine, so a session whose attach coroutine has not yet
     * run is not counted.
     */
    override fun isAnimating(viewId: Int): Boolean = sessions[viewId]?.isRunning() == true

    override fun prepareAndAnimate(
        adElement: AdElement,
        eventType: AnimationEventType,
        showAnimation: Boolean,
        onAnimationStart: Runnable?,
        onAnimationFinish: Runnable?,
    ) {
        launchBackground {
            val view = loadElementView(adElement) ?: return@launchBackground
            view.animateWithSession(
                eventType = eventType,
                showAnimation = showAnimation,
                waitForView = adElement.blockAnimationsUntilReady(),
                onAnimationStart = onAnimationStart,
                onAnimationFinish = onAnimationFinish,
            )
        }
    }

    override fun endAnimation(adElement: AdElement) {
        launchBackground {
            val view = loadElementView(adElement) ?: return@launchBackground
            cancelViewAnimation(view)
        }
    }

    override fun runAnimation(
        adElement: AdElement,
        eventType: AnimationEventType,
        showAnimation: Boolean,
        onAnimationStart: Runnable?,
        onAnimationFinish: Runnable?,
    ) {
        launchBackground {
            val view = loadElementView(adElement) ?: return@launchBackground
            view.applyAnimation(
                eventType,
                showAnimation,
                adElement.blockAnimationsUntilReady(),
                onAnimationStart,
                onAnimationFinish,
            )
        }
    }

    /**
     * Iterating a ConcurrentHashMap's keys does not fail under concurrent changes, but a session
     * added during the loop may or may not be cancelled.
     */
    override fun cancelAll() {
        launchBackground {
            // Every stored session is removed from the map and then cancelled.
            sessions.keys.forEach { key -> sessions.remove(key)?.cancel() }
        }
    }

    suspend fun cancelViewAnimation(view: View) {
        // The session leaves the map before cancel runs, so a later play call for this view finds
        // no session and only fires its callbacks.
        sessions.remove(view.id)?.cancel()
    }

    private fun launchBackground(block: suspend () -> Unit) =
        coroutineScope.launch(coroutineDispatchers.background()) { block() }

    private fun launchMain(block: suspend () -> Unit) =
        coroutineScope.launch(coroutineDispatchers.main()) { block() }

    /**
     * Layout waiting is confined to the main dispatcher because it works on the View, while
     * callers may be running on the background dispatcher.
     */
    private suspend fun awaitViewLayout(view: View) =
        withContext(coroutineDispatchers.main()) { view.awaitLayout() }

    suspend fun View.applyAnimation(
        eventType: AnimationEventType,
        showAnimation: Boolean,
        waitForView: Boolean,
        onAnimationStart: Runnable?,
        onAnimationEnd: Runnable?,
    ) {
        // The session is read but not removed, so it stays stored after playing and isAnimating
        // then depends on its own isRunning state.
        val session = sessions[id]
        if (session == null) {
            // No session for this view: report start and end right away.
            onAnimationStart?.run()
            onAnimationEnd?.run()
            return
        }
        if (waitForView) {
            awaitViewLayout(this)
        }
        session.play(this, eventType, onAnimationStart, onAnimationEnd, showAnimation)
    }

    suspend fun View.attachSession(
        session: AnimationSession,
        eventType: AnimationEventType,
        waitForView: Boolean,
    ) {
        // put returns the previous session for this id, which is cancelled only when it is a
        // different object, so attaching the same session twice does not cancel it. Storing it
        // before the layout wait lets a cancel during that wait still find it.
        sessions.put(id, session)?.takeIf { it !== session }?.cancel()
        if (waitForView) {
            awaitViewLayout(this)
        }
        session.prepare(this, eventType)
    }

    suspend fun View.animateWithSession(
        eventType: AnimationEventType,
        showAnimation: Boolean,
        waitForView: Boolean,
        onAnimationStart: Runnable?,
        onAnimationFinish: Runnable?,
    ) {
        val session = sessions[id]
        if (session == null) {
            // No session for this view: report start and end right away.
            onAnimationStart?.run()
            onAnimationFinish?.run()
            return
        }
        if (waitForView) {
            awaitViewLayout(this)
        }
        // Unlike applyAnimation, the stored session is prepared again for this event type right
        // before it plays, so one call both prepares and plays it.
        session.prepare(this, eventType)
        session.play(this, eventType, onAnimationStart, onAnimationFinish, showAnimation)
    }
}
