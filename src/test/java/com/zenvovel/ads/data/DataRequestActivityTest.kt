package com.zenvovel.ads.data

import android.view.View
import android.widget.EditText
import com.zenvovel.ads.R
import com.zenvovel.ads.models.Gender
import com.zenvovel.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DataRequestActivityTest {

    @Test
    fun invalidAgeKeepsTheDialogAndValidAnswersAreSavedOnce() {
        val app = RuntimeEnvironment.getApplication()
        // start returns true only while the data is still missing. It gives false at the end, once
        // the answers are saved.
        assertTrue(DataRequestActivity.start(app))
        val activity = Robolectric.buildActivity(DataRequestActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val form = dialog.customView!!
        form.findViewById<EditText>(R.id.editPhone).setText("+1 555 123 4567")
        // Age 0 is rejected: a toast is shown and the dialog stays open.
        form.findViewById<EditText>(R.id.editAge).setText("0")
        val ok = ArrayList<View>().also {
            // The OK button is found by its text. single() fails if none or more than one match.
            dialog.window!!.decorView.findViewsWithText(it, app.getString(R.string.zenvovel_ok), View.FIND_VIEWS_WITH_TEXT)
        }.single()

        ok.performClick()
        assertEquals(app.getString(R.string.zenvovel_invalid_age), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        form.findViewById<EditText>(R.id.editAge).setText("30")
        ok.performClick()
        // The dismissal and finish run on the main looper, so it is idled first.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        assertEquals(30, DataManager.getAge(app))
        // Gender is never touched in the form, so MALE is the value it starts with.
        assertEquals(Gender.MALE, DataManager.getGender(app))
        assertFalse(DataRequestActivity.start(app))
    }
}
