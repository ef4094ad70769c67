package com.tordato.countryradios.screens

import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaController
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MapKeys
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.stubs.start.AppHost
import com.tordato.radios.tr.R
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import stubserver.ContentApiStub
import java.time.Duration

/** The main screen over the content stub's catalogue, and what the list screens' tests do on it. */
object ListScreens {

    /**
     * The content API stub, started before each test on a free port and stopped after it, with
     * the services the test bound (see [openMain]).
     */
    class ContentStub : ExternalResource() {
        private lateinit var stub: ContentApiStub

        override fun before() {
            stub = DataTestSupport.startStub()
        }

        override fun after() {
            // Bound services are torn down first, while the stub is still up.
            AppHost.destroyBoundServices()
            DataTestSupport.stopStub(stub)
        }
    }

    /**
     * Starts the app from its launcher (with the given intent, e.g. a deep link) to the main screen
     * and puts the stub's catalogue in the database, as the main screen's sync would. The media
     * service is bound only if asked: the main screen's commands then reach the test's
     * [RecordingController] (see [sentCommands]); otherwise the tests check what the lists send
     * it (see [recordCommands]).
     */
    @JvmOverloads
    fun openMain(launch: Intent? = null, bindMediaService: Boolean = false): MainActivity {
        val app = MyApplication.getInstance()
        // Without a bind, the main screen's commands go nowhere and the tests record them per
        // screen instead.
        if (!bindMediaService) shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // The recorded commands live in a shared companion list, so those from an earlier test are
        // cleared first.
        RecordingController.sent.clear()
        // the system creates the manifest's providers at start, Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        AppHost.runStartedServices(20_000)
        AppHost.idle(Duration.ofSeconds(2))
        val main = AppHost.openStartedActivity() as MainActivity
        // check() stops the test at once if the stub's catalogue could not be loaded.
        check(API.updateRadios(app.daoSession, 0, "countryradios", "1.0", "tr_TR"))
        return main
    }

    /**
     * The commands (name, extras) a screen sends through its media browser connection from now on:
     * its connection gets a controller whose commands the test's [RecordingController] shadow keeps
     * (the test class names it in its config).
     */
    fun recordCommands(screen: Fragment): List<Pair<String, Bundle?>> {
        // Reads the private field by name, so renaming it in the screen breaks this helper.
        val field = screen.javaClass.getDeclaredField("mediaBrowserConnection").apply { isAccessible = true }
        // A local session supplies the token for a controller whose sendCommand the
        // RecordingController shadow intercepts.
        val token = MediaSessionCompat(screen.requireContext(), "commands").sessionToken
        (field.get(screen) as MyMediaBrowserConnection).mediaController = MediaControllerCompat(screen.requireContext(), token)
        RecordingController.sent.clear()
        // The live list is returned, so commands sent later show up in it.
        return RecordingController.sent
    }

    /** The commands sent since [openMain], as "COMMAND Type:id source". */
    fun sentCommands(): List<String> = RecordingController.sent.map { (command, args) ->
        "$command ${args?.getString(MapKeys.BUNDLE_EXTRA_OBJECT_TYPE)}:${args?.getLong(MapKeys.BUNDLE_EXTRA_OBJECT_ID)} " +
            args?.getString(MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE)
    }

    /** The system's side of a media controller: keeps the commands sent instead of passing them on. */
    @Implements(MediaController::class)
    class RecordingController : ShadowMediaController() {
        @Implementation
        protected fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
            // Commands in the support library's own namespace are skipped, so only the app's
            // commands are recorded.
            if (!command.startsWith("android.support.v4.media")) sent += command to args
        }

        companion object {
            /**
             * Shared by every test; openMain() and recordCommands() clear it.
             */
            val sent = mutableListOf<Pair<String, Bundle?>>()
        }
    }

    /** Runs the main thread until the condition holds (loaders and view models work off it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // Gives up after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs posted main-thread work before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The short sleep lets background threads make progress between checks.
            Thread.sleep(20)
        }
    }

    /** The screen the main screen's navigation shows. */
    fun shown(activity: MainActivity): Fragment {
        // Pending fragment transactions run first, so the lookup sees the current screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
    }

    /** The list's rows whose items pass the filter, with their positions, as the adapter holds them. */
    fun <T> rows(list: RecyclerView, item: (Int) -> Any?, type: Class<T>): List<Pair<Int, T>> =
        (0 until list.adapter!!.itemCount).mapNotNull { i -> item(i)?.let { if (type.isInstance(it)) i to type.cast(it) else null } }

    /** Taps the row at a position, as a finger would once the list has laid it out. */
    fun tapRow(list: RecyclerView, position: Int) {
        // The row only gets a view holder after a measure and layout pass; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the work the click posted on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
