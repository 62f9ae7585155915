/*
 * Keeps the latest lifecycle event from whatever owner it observes and exposes it as a read-only
 * StateFlow that holds null until the first event arrives.
 */
package `in`.evtelix.zabaan.publishersdk.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ApplicationLifecycleObserver : LifecycleEventObserver {
    private val mutableState = MutableStateFlow<Lifecycle.Event?>(null)
    val state: StateFlow<Lifecycle.Event?> = mutableState.asStateFlow()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // StateFlow ignores a value equal to the current one, so collectors see only changes.
        mutableState.value = event
    }
}
