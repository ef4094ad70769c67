package com.tordato.countryradios.screens.reorderfavorites;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.repositories.UserContentRepository;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.ListScreens;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reorder favourites, reached by the action the home favourites name. */
@RunWith(RobolectricTestRunner.class)
public class ReorderFavoritesFragmentTest {

    @Rule
    public final ListScreens.ContentStub stub = new ListScreens.ContentStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = ListScreens.INSTANCE.openMain();
        DaoSession session = MyApplication.getInstance().getDaoSession();
        // The three favourites are stored before navigating, so the screen finds all of them when
        // it is created.
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1001), 100);
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1002), 200);
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1003), 300);
        // The reorder screen is reached by a global action, so it can be opened from the main
        // screen directly.
        main.getNavController().navigate(R.id.action_global_to_reorder_favorites);
        AppHost.idle(Duration.ZERO);
    }

    private static List<String> favorites() {
        List<String> titles = new ArrayList<>();
        // This is the userdata UserSelectedEntity, not the imported class of the same name, hence
        // the full name.
        for (com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity favorite : new UserContentRepository().getFavorites()) {
            titles.add(favorite.getSelectable().getTitle().toString());
        }
        return titles;
    }

    private static List<String> shownTitles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // getChildCount counts only attached rows, which covers all three favourites here.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aDroppedRowAndADeletedRowAreStored() {
        ReorderFavoritesFragment screen = (ReorderFavoritesFragment) ListScreens.INSTANCE.shown(main);
        RecyclerView rows = main.findViewById(R.id.reorderFavoritesList);
        // newest first, as the favourites are shown
        assertEquals(List.of("Türkü Radyo", "Ankara Haber FM", "Radyo Boğaziçi"), shownTitles(rows));

        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        // The stored order is checked only after clearView, where the drag ends, not after onMove
        // alone.
        screen.getDragCallback().onMove(rows, first, rows.findViewHolderForAdapterPosition(1));
        AppHost.idle(Duration.ZERO);
        screen.getDragCallback().clearView(rows, first);
        assertEquals(List.of("Ankara Haber FM", "Türkü Radyo", "Radyo Boğaziçi"), favorites());

        // After the move, position 2 is still "Radyo Boğaziçi", so deleting it leaves the two
        // moved rows.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(List.of("Ankara Haber FM", "Türkü Radyo"), favorites());
        assertEquals(2, screen.adapter.getItemCount());
    }
}
