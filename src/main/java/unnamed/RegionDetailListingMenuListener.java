/*
 * Handles menu item clicks on the region detail screen, and kind picks the action. Kind 0
 * navigates to search using the View held in target. Kind 1 switches the listing to a list and
 * kind 2 to a grid, with target a RegionDetailFragment. Any other kind throws a
 * NullPointerException through throw null.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment;
import com.tordato.radios.tr.R;

public final class RegionDetailListingMenuListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Fixed at construction, it also decides the type target must have, since each branch casts
     * target and a mismatch raises ClassCastException.
     */
    public final int kind;
    public final Object target;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                if (this.kind != 2) {
                    throw null;
                }
                ((RegionDetailFragment) this.target).setupListingTypeButtons(true);
                // The buttons are updated first. The choice is then saved under
                // pref_key_best_list_is_grid, the same key the two search listeners write, and the
                // change event and analytics follow.
                Fragment fragment = (RegionDetailFragment) this.target;
                PreferencesHelpers.setBooleanSetting(fragment.getContext(), R.string.pref_key_best_list_is_grid, true);
                EventsHelper.sendEvent(fragment.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
                ((RegionDetailFragment) this.target).getAnalyticsManager().clickedListingGrid();
                // Returning true marks the menu click as handled.
                return true;
            }
            ((RegionDetailFragment) this.target).setupListingTypeButtons(false);
            Fragment fragment2 = (RegionDetailFragment) this.target;
            PreferencesHelpers.setBooleanSetting(fragment2.getContext(), R.string.pref_key_best_list_is_grid, false);
            EventsHelper.sendEvent(fragment2.getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
            ((RegionDetailFragment) this.target).getAnalyticsManager().clickedListingList();
            return true;
        }
        // In this branch target must be a View, since the navigation controller is looked up from
        // it.
        Navigation.findNavController((View) this.target).navigate(R.id.action_to_searchFragment);
        return true;
    }

    public RegionDetailListingMenuListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
