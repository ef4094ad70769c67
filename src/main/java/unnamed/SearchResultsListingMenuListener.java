/*
 * Handles menu item clicks on the full search results screen and has only two kinds. Kind 0
 * switches a SearchResultsFullFragment to list layout and kind 1 to grid, each saving
 * pref_key_best_list_is_grid, sending the change event and logging analytics. Other kinds throw
 * NullPointerException.
 */
package unnamed;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.fragments.SearchResultsFullFragment;
import com.tordato.radios.tr.R;

public final class SearchResultsListingMenuListener implements MenuItem.OnMenuItemClickListener {
    /**
     * The numbering differs from the other two listeners, where 1 means list and 2 means grid;
     * here 0 is list and 1 is grid.
     */
    public final int kind;
    public final Object target;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            ((SearchResultsFullFragment) this.target).setupListingTypeButtons(true);
            // The cast to Fragment only widens the type so getContext can be called; it is the
            // same object as target.
            Fragment fragment = (SearchResultsFullFragment) this.target;
            PreferencesHelpers.setBooleanSetting(fragment.getContext(), R.string.pref_key_best_list_is_grid, true);
            EventsHelper.sendEvent(fragment.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
            ((SearchResultsFullFragment) this.target).getAnalyticsManager().clickedListingGrid();
            return true;
        }
        ((SearchResultsFullFragment) this.target).setupListingTypeButtons(false);
        Fragment fragment2 = (SearchResultsFullFragment) this.target;
        PreferencesHelpers.setBooleanSetting(fragment2.getContext(), R.string.pref_key_best_list_is_grid, false);
        EventsHelper.sendEvent(fragment2.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
        ((SearchResultsFullFragment) this.target).getAnalyticsManager().clickedListingList();
        // Both branches return true, consuming the menu click.
        return true;
    }

    public SearchResultsListingMenuListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
