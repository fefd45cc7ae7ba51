/*
 * Turns player callbacks into typed events and runs the tasks configured for each event. Every
 * listener method calls dispatchEvent with an EventType and its arguments. dispatchEvent launches
 * a coroutine on the event dispatcher, drops the event if the animation filter matches, then looks
 * up that type's tasks. Tasks whose state group matches the state-group filter are dropped. If a
 * RequestPermission task remains, the tracker gets it with the other tasks and a callback that
 * picks what runs next; otherwise each remaining task is tracked directly.
 */
package io.bidmachine.rendering.internal.event

import io.bidmachine.rendering.internal.CoroutineDispatchers
import io.bidmachine.rendering.model.EventData
import io.bidmachine.rendering.model.EventTaskType
import io.bidmachine.rendering.model.EventType
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.encodeToBase64
import java.util.EnumMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventDispatcher(
    private val sourceName: String,
    private val stateGroupEventInterceptor: EventFilter,
    private val animationEventInterceptor: EventFilter,
    private val callbackProcessor: EventTracker,
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    eventTasks: Map<EventType, List<EventData>>? = null
) : PlayerEventListener {

    /**
     * With no map given, an empty EnumMap is used, so every event finds no tasks and nothing is
     * tracked.
     */
    private val eventTasks: Map<EventType, List<EventData>> =
        eventTasks ?: EnumMap<EventType, List<EventData>>(EventType::class.java)
    
    override fun onScheduled() {
        dispatchEvent(EventType.OnScheduled)
    }
    
    override fun onStart() {
        dispatchEvent(EventType.OnStart)
    }
    
    override fun onFirstQuartile() {
        dispatchEvent(EventType.OnFirstQuartile)
    }
    
    override fun onMidpoint() {
        dispatchEvent(EventType.OnMidpoint)
    }
    
    override fun onExpand() {
        dispatchEvent(EventType.OnExpand)
    }

    override fun onUnMute(previousVolume: Int?) {
        dispatchEvent(EventType.OnUnMute, previousVolume)
    }

    override fun onThirdQuartile() {
        dispatchEvent(EventType.OnThirdQuartile)
    }
    
    override fun onComplete() {
        dispatchEvent(EventType.OnComplete)
    }
    
    override fun onClickResolved(systemComponent: SystemComponent) {
        dispatchEvent(EventType.OnClickResolved, systemComponent)
    }
    
    override fun onResume() {
        dispatchEvent(EventType.OnResume)
    }

    override fun onMute(previousVolume: Int?) {
        dispatchEvent(EventType.OnMute, previousVolume)
    }

    override fun onCollapse() {
        dispatchEvent(EventType.OnCollapse)
    }

    override fun onClick(duration: Int) {
        dispatchEvent(EventType.OnClick, duration)
    }
    
    override fun onPause() {
        dispatchEvent(EventType.OnPause)
    }
    
    override fun onSkip() {
        dispatchEvent(EventType.OnSkip)
    }
    
    override fun onClose() {
        dispatchEvent(EventType.OnClose)
    }
    
    override fun onImpression() {
        dispatchEvent(EventType.OnImpression)
    }
    
    override fun onBillableImpression() {
        dispatchEvent(EventType.OnBillableImpression)
    }
    
    override fun onUseCustomClose(useCustomClose: Boolean) {
        dispatchEvent(EventType.OnUseCustomClose, useCustomClose)
    }
    
    override fun onNavigate(url: String) {
        dispatchEvent(EventType.OnNavigate, url)
    }
    
    /**
     * Both values travel as separate params, so a permission task receives only currentMs in
     * Base64-encoded form.
     */
    override fun onProgress(currentMs: Long, totalMs: Long) {
        dispatchEvent(EventType.OnProgress, currentMs, totalMs)
    }

    override fun getSourceName(): String = sourceName
    
    /**
     * Each call launches its own coroutine, so this returns before any tracking runs, and the
     * order in which separate events are handled is not fixed here.
     */
    fun dispatchEvent(eventType: EventType, vararg params: Any?) {
        coroutineScope.launch(coroutineDispatchers.eventDispatcher()) {
            // the event type goes first, followed by its parameters
            val safeArgs = params.toMutableList()
                .apply { add(0, eventType) }
            // The filter sees the type followed by the params, e.g. onProgress(1000, 30000) gives
            // [OnProgress, 1000, 30000].
            if (animationEventInterceptor.matches(safeArgs)) return@launch
            // Types with no map entry are ignored; tasks get the params alone, without the event
            // type in front.
            eventTasks[eventType]?.dispatchToTasks(eventType, *params)
        }
    }

    private fun List<EventData>.dispatchToTasks(eventType: EventType, vararg payload: Any?) {
        // filter based on state group
        val stateGroupFiltered = filter { !stateGroupEventInterceptor.matches(it.stateGroup) }
            .toMutableList()

        // check if there is a request permission task
        val requestPermissionTask = stateGroupFiltered.firstOrNull {
            it.taskType == EventTaskType.RequestPermission
        }
        // if there is a request permission task, remove it from the list and forward it to the callback processor
        requestPermissionTask?.let { stateGroupFiltered.remove(requestPermissionTask) }

        // Only the first RequestPermission task is taken out, and only the first payload value is
        // encoded for it; later permission tasks stay in the list as ordinary tasks.
        if (requestPermissionTask != null) {
            callbackProcessor.trackWithCallback(
                requestPermissionTask,
                eventType,
                payload.firstOrNull()?.let { data -> data.encodeToBase64() },
                stateGroupFiltered
            ) { processedTasks ->
                // if the request permission task returns a list of tasks, it is dispatched to the list of tasks
                val onDispatched = processedTasks
                    ?.let { it.dispatchToTasks(eventType, *payload) }
                // if the request permission task returns null, it is dispatched to the original list of tasks wothout the request permission task
                if (onDispatched == null) {
                    // Runs only when the callback receives null. A non-null list, even an empty
                    // one, recurses and yields Unit, so this fallback is skipped; that list is
                    // filtered by state group and checked for permission tasks again.
                    stateGroupFiltered.forwardToTasks(eventType, *payload)
                }
            }
        } else {
            // if there is no request permission task, the event is dispatched to the callback processor
            stateGroupFiltered.forwardToTasks(eventType, *payload)
        }
    }

    private fun List<EventData>.forwardToTasks(eventType: EventType, vararg payload: Any?) {
        // Each task is tracked with the raw payload; an empty list tracks nothing.
        forEach { task -> callbackProcessor.track(eventType, task, *payload) }
    }

}
