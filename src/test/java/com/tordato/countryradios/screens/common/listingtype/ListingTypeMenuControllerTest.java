package com.tordato.countryradios.screens.common.listingtype;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.tordato.radios.tr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The list/grid pair of menu items: the chosen one gets the selected icon, the other the
 * unselected one.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingTypeMenuControllerTest {

    @Test
    public void choosingAModeSelectsItsIconAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A popup menu's menu gives real items whose actions performIdentifierAction can fire.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        MenuItem list = menu.add(0, 1, 0, "list");
        MenuItem grid = menu.add(0, 2, 0, "grid");
        ListingTypeMenuController controller = new ListingTypeMenuController(list, grid);
        List<Boolean> changes = new ArrayList<>();
        controller.setOnListTypeChanged(changes::add);

        // Ids 2 and 1 are the grid and list items added above.
        menu.performIdentifierAction(2, 0);
        assertEquals(R.drawable.icon_listing_type_grid_selected_alternative, shadowOf(grid.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_listing_type_list_unselected_alternative, shadowOf(list.getIcon()).getCreatedFromResId());

        menu.performIdentifierAction(1, 0);
        assertEquals(R.drawable.icon_listing_type_list_selected_alternative, shadowOf(list.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_listing_type_grid_unselected_alternative, shadowOf(grid.getIcon()).getCreatedFromResId());
        // One callback per choice, true for grid and false for list.
        assertEquals(List.of(true, false), changes);
    }
}
