/*
 * Handles clicks on the search screen, where kind picks the action on a SearchFragment target.
 * Kind 0 logs the toolbar back click and navigates up from the clicked view. Kind 1 switches to
 * list and kind 2 to grid, each saving the choice, broadcasting a change event and logging
 * analytics. Other kinds throw NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.navigation.Navigation;
import androidx.fragment.app.Fragment;

import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.screens.search.SearchFragment;
import com.tordato.radios.tr.R;

public final class SearchListingClickListener implements View.OnClickListener {
    /**
     * Unlike in the region menu listener, kind 0 here still needs a SearchFragment target, and
     * navigation uses the clicked view rather than target.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                if (this.kind != 2) {
                    throw null;
                }
                ((SearchFragment) this.target).setupListingTypeButtons(true);
                Fragment fragment = (SearchFragment) this.target;
                PreferencesHelpers.setBooleanSetting(fragment.getContext(), R.string.pref_key_best_list_is_grid, true);
                EventsHelper.sendEvent(fragment.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
                ((SearchFragment) this.target).getAnalyticsManager().clickedListingGrid();
                return;
            }
            ((SearchFragment) this.target).setupListingTypeButtons(false);
            Fragment fragment2 = (SearchFragment) this.target;
            // List view writes false here; kind 2 writes true to the same key.
            PreferencesHelpers.setBooleanSetting(fragment2.getContext(), R.string.pref_key_best_list_is_grid, false);
            EventsHelper.sendEvent(fragment2.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
            ((SearchFragment) this.target).getAnalyticsManager().clickedListingList();
            return;
        }
        ((SearchFragment) this.target).getAnalyticsManager().clickedBackToolbar();
        // The view passed to onClick is used to find the navigation controller, so target is only
        // needed for analytics in this branch.
        Navigation.findNavController(view).navigateUp();
    }

    public SearchListingClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
