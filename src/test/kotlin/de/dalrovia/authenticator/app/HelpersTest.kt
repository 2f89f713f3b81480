/*
 * Tests small helpers outside any screen: two lifecycle observers from libutil, the bottom inset
 * decoration, the inset padding helper and the JSON models. The lifecycle tests move a bare
 * LifecycleRegistry by hand. They send one change before the active span, one during it and one
 * after it, so only the middle change may be heard.
 */
package de.dalrovia.authenticator.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.insets.addSystemWindowInsetToPadding
import de.dalrovia.android.libutil.lifecycle.BroadcastReceiverLifecycleObserver
import de.dalrovia.android.libutil.lifecycle.SharedPreferenceChangeListenerLifecycleObserver
import de.dalrovia.multiplatform.libcss.model.Document
import de.dalrovia.multiplatform.libcss.model.GameUnlockCodes
import decoration.BottomInsetItemDecoration
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A minimal LifecycleOwner whose state the tests move with handleLifecycleEvent.
     */
    private class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    @Test
    fun broadcastReceiverIsRegisteredFromStartToStop() {
        var received = 0
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }
        val owner = Owner()
        owner.lifecycle.addObserver(BroadcastReceiverLifecycleObserver(receiver, app, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)))
        // sendBroadcast only queues the delivery; idling the main looper delivers it before the
        // next step.
        val broadcast = { app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED)); shadowOf(Looper.getMainLooper()).idle() }

        broadcast()
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        broadcast()
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        broadcast()
        // Of the three broadcasts, only the one sent between ON_START and ON_STOP is counted, so
        // received is 1.
        assertEquals(1, received)
    }

    @Test
    fun preferenceChangesAreHeardFromResumeToPause() {
        val preferences = app.getSharedPreferences("test", Context.MODE_PRIVATE)
        val heard = mutableListOf<String?>()
        val owner = Owner()
        owner.lifecycle.addObserver(SharedPreferenceChangeListenerLifecycleObserver({ _, key -> heard += key }, preferences))

        preferences.edit().putInt("before", 1).commit()
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        preferences.edit().putInt("resumed", 1).commit()
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        preferences.edit().putInt("paused", 1).commit()
        // Only the key written between ON_RESUME and ON_PAUSE is heard. commit writes at once, so
        // the listener has already run before the next lifecycle event.
        assertEquals(listOf("resumed"), heard)
    }

    @Test
    fun bottomInsetIsSpaceBelowTheLastItemOnly() {
        val recyclerView = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    View(app).apply { layoutParams = RecyclerView.LayoutParams(10, 10) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 3
            }
            addItemDecoration(BottomInsetItemDecoration(48))
            // Measuring and laying out at 100 by 500 pixels creates all three 10-pixel items as
            // children, so getChildAt works for each of them.
            measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            layout(0, 0, 100, 500)
        }
        val offsets = (0 until 3).map { recyclerView.layoutManager!!.getBottomDecorationHeight(recyclerView.getChildAt(it)) }
        // Only position 2, the last of the 3 items, gets the 48 pixels.
        assertEquals(listOf(0, 0, 48), offsets)
    }

    @Test
    fun insetsAreAddedToTheInitialPaddingOnEachPass() {
        val view = FrameLayout(app).apply { setPadding(0, 0, 0, 16) }
        // Only the bottom side is requested, so the left inset of 8 is ignored.
        view.addSystemWindowInsetToPadding(bottom = true)
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(8, 0, 0, 48)).build()
        repeat(2) { ViewCompat.dispatchApplyWindowInsets(view, insets) }
        // Both passes give 16 + 48 = 64, not 112, because the inset is added to the padding the
        // view had at setup and not to its current padding. The left padding stays 0.
        assertEquals(listOf(0, 64), listOf(view.paddingLeft, view.paddingBottom))
    }

    @Test
    fun modelsDecodeJson() {
        val document = Json.decodeFromString(Document.serializer(), """{"uid":1,"pid":2,"title":"Manual","archive":false,"content":null,
            "createdAt":"2024-01-01","updatedAt":null,"type":{"uid":3,"pid":2,"title":"PDF"},
            "file":{"uid":4,"referenceUid":5,"name":"m.pdf","title":null,"description":null,"mimeType":"application/pdf","url":"https://example.com/m.pdf","size":3000000000},
            "categories":[],"devices":[{"uid":6,"pid":2,"name":"Box","logo":null,"image":null,"description":null,"build":null,"approvalNumber":7,"archive":null,
            "category":{"uid":8,"pid":2,"name":"Boxes","logo":null}}]}""")
        // 3000000000 is above Int.MAX_VALUE (2147483647), so the size has to decode as a Long.
        assertEquals(3000000000L, document.file!!.size)
        assertEquals("Boxes", document.devices!!.single().category!!.name)
        // The JSON uses snake_case names such as gamebundle_codes, which the model maps to its own
        // property names.
        val codes = Json.decodeFromString(GameUnlockCodes.serializer(),
            """{"registration_number":"R1","updated_at":"2024-01-01","gamebundle_codes":[{"name":"A","code":"X"}]}""")
        assertEquals("X", codes.gameBundleCodes!!.single().code)
    }
}
