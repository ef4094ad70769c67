package com.tordato.countryradios.notifications.recentcontent

import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.playables.suggestions.GetNotificationSuggestionsUseCase
import com.garlano.ituner.usecases.playables.suggestions.NotificationSuggestionsData
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.screens.SplashActivity
import com.tordato.radios.tr.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ContentApiStub

@RunWith(RobolectricTestRunner::class)
class SuggestionsNotificationTest {

    private lateinit var stub: ContentApiStub
    private val app get() = MyApplication.getInstance()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        stub = DataTestSupport.startStub()
        DataTestSupport.openDatabase()
        // check() stops the test at once if the stub's catalogue could not be loaded.
        check(API.updateRadios(app.daoSession, 0, "countryradios", "1.0", "tr_TR"))
        // The system creates the manifest's providers at start, while Robolectric leaves that to
        // the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun tearDown() = DataTestSupport.stopStub(stub)

    /** The suggestions as the app's defaults pick them: the station heard last, then the server's top stations. */
    private fun suggestions(): NotificationSuggestionsData {
        Preferences.setDeviceToken(API.registerDevice("countryradios", "1.0").get().mDeviceToken)
        app.homeTabsRepository.loadTabs(null, true)
        // Radio 1003 becomes the station heard last, which the suggestions put first.
        UserContentRepository().createRecent(Radio.get(app.daoSession, 1003))
        val content = CountryContentRepository(GetLastLocationAny)
        return runBlocking {
            GetNotificationSuggestionsUseCase(
                UserContentRepository(),
                GetRemoteTopStationsUseCase(UserContentRepository(), content),
                GetRecommendedItemsUseCase(app.homeTabsRepository, content)
            )()
        }
    }

    private fun show(data: NotificationSuggestionsData) =
        RecentContentNotificationBuilder.showNotification(app, data.radio1, data.radio2, data.radio3, data.radio4)

    @Test
    fun fourStationsAreSuggestedAndATapOpensTheAppOnOne() {
        show(suggestions())

        // The expanded layout is inflated into a parent view so that its four titles can be read.
        val shown = notifications.getNotification(1110).bigContentView.apply(app, FrameLayout(app))
        val titles = listOf(R.id.tv_play_1, R.id.tv_play_2, R.id.tv_play_3, R.id.tv_play_4)
            .map { shown.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Türkü Radyo", "Radyo Boğaziçi", "Ankara Haber FM", "Kapalı Radyo"), titles)

        // The second slot's play button opens the splash screen with a deep link to radio 1001,
        // the station shown second.
        shown.findViewById<android.view.View>(R.id.action_play_2).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals(Uri.parse("countryradios://radio/1001"), opened.data)
    }

    @Test
    fun noSuggestionsWhileTheCarUiRuns() {
        // In car UI mode nothing may be posted under the suggestions' notification id 1110.
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR)
        show(suggestions())
        assertNull(notifications.getNotification(1110))
    }
}
