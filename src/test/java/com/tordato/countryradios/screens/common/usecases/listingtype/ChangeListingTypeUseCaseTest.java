package com.tordato.countryradios.screens.common.usecases.listingtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView;
import com.tordato.radios.tr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeListingTypeUseCaseTest {

    @Test
    public void theListGridSwitchStoresTheChoiceAndTellsTheOpenLists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication app = MyApplication.getInstance();
        List<String> events = new ArrayList<>();
        // Registered on the application before any click, so every LIST_PRESENTATION_TYPE_CHANGED
        // broadcast is counted, one per change.
        EventsHelper.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");

        // wired as the home header wires it
        ListingTypeAlternativeView view = new ListingTypeAlternativeView(activity, Robolectric.buildAttributeSet().build());
        ChangeListingTypeUseCase useCase = new ChangeListingTypeUseCase(app, app.getAnalyticsManager());
        view.setOnListTypeSelected(useCase::setBestListIsGrid);
        // With nothing stored the default is true, so the switch starts on grid.
        view.changeState(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, true), false);
        assertTrue(view.getBinding().ibListingTypeGrid.isSelected());

        view.getBinding().ibListingTypeList.performClick();
        // Delivers the posted broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so false can only come from the stored choice.
        assertFalse(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, true));
        assertTrue(view.getBinding().ibListingTypeList.isSelected());
        assertFalse(view.getBinding().ibListingTypeGrid.isSelected());
        assertEquals(1, events.size());

        view.getBinding().ibListingTypeGrid.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is now false, so true proves the choice was stored again.
        assertTrue(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, false));
        assertEquals(2, events.size());
    }
}
