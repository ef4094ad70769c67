package com.tordato.countryradios.screens.favoritesrecents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.screens.ListScreens;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The favourites tab: its favourites and recents, removing a favourite with undo. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesRecentsFragmentTest {

    /**
     * The content stub is held as a rule, so each test gets its own.
     */
    @Rule
    public final ListScreens.ContentStub stub = new ListScreens.ContentStub();
    private DaoSession session;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ListScreens.INSTANCE.openMain();
        session = MyApplication.getInstance().getDaoSession();
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1001), 100);
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1002), 200);
        UserSelectedEntity.createRecent(DataTestSupport.context(), session, Radio.get(session, 1003));
        // rows with their stars
        PreferencesHelpers.setBooleanSetting(DataTestSupport.context(), R.string.pref_key_best_list_is_grid, false);
        main.binding.crBottombar.setSelectedItemId(R.id.tab_favorites);
        // Three counts the list's title and the two favourites.
        waitUntil(3);
    }

    private void waitUntil(int favoritesShown) {
        // The count includes the list's title, so it is one more than the rows shown.
        ListScreens.INSTANCE.waitUntil("the favourites", () -> titles(R.id.cr_favorites).size() == favoritesShown);
    }

    /** The list's title and its rows' titles. */
    private List<String> titles(int listId) {
        View list = main.findViewById(listId);
        // A list that is not inflated yet gives an empty result, so the wait keeps polling.
        if (list == null) return List.of();
        List<String> titles = new ArrayList<>();
        titles.add(((TextView) list.findViewById(R.id.listTitle)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.resultsShortList);
        // Only attached children are read, so only rows already laid out count.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title);
            // Children without a title view are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void removingAFavouriteOffersUndoThatBringsItBack() throws Exception {
        assertTrue(ListScreens.INSTANCE.shown(main) instanceof FavoritesRecentsFragment);
        assertEquals(List.of("Favorites", "Radyo Boğaziçi", "Ankara Haber FM"), titles(R.id.cr_favorites));
        assertEquals(List.of("Recents", "Türkü Radyo"), titles(R.id.cr_recents));

        RecyclerView favorites = main.findViewById(R.id.cr_favorites).findViewById(R.id.resultsShortList);
        // Position 0 is Radyo Boğaziçi (1001), the first favourite shown.
        favorites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_icon_fav).performClick();
        // Two is the title plus the one remaining favourite.
        waitUntil(2);
        assertEquals(List.of("Favorites", "Ankara Haber FM"), titles(R.id.cr_favorites));
        assertFalse(UserSelectedEntity.isFavorite(session, Radio.get(session, 1001)));
        View undo = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        // The action's parent holds both the message and the button.
        assertEquals(List.of("Removed from favorites", "Undo"), AppHost.visibleTexts((View) undo.getParent()));

        undo.performClick();
        waitUntil(3);
        assertTrue(UserSelectedEntity.isFavorite(session, Radio.get(session, 1001)));
    }
}
