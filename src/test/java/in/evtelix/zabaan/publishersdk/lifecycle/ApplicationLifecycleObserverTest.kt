/*
 * Follows one ComponentActivity through its lifecycle and checks that the observer's state holds
 * only the most recent event.
 */
package `in`.evtelix.zabaan.publishersdk.lifecycle

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationLifecycleObserverTest {
    @Test
    fun holdsNullThenTheLatestEventAsTheActivityMoves() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java)
        val observer = ApplicationLifecycleObserver()
        // The observer is added before create, so it sees ON_CREATE.
        controller.get().lifecycle.addObserver(observer)
        // Before any event the state is null.
        assertNull(observer.state.value)

        controller.create()
        assertEquals(Lifecycle.Event.ON_CREATE, observer.state.value)
        // ON_START is replaced at once by ON_RESUME.
        controller.start().resume()
        assertEquals(Lifecycle.Event.ON_RESUME, observer.state.value)
        // Pause then stop leaves ON_STOP.
        controller.pause().stop()
        assertEquals(Lifecycle.Event.ON_STOP, observer.state.value)
    }
}
