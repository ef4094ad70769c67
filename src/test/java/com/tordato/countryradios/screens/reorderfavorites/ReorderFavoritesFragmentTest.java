package com.tordato.countryradios.screens.reorderfavorites;

import static com.tordato.countryradios.screens.main.ScreenTestSupport.shown;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.repositories.UserContentRepository;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.countryradios.screens.main.ScreenTestSupport;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentApiStub;

/** Reorder favourites, reached by the action the home favourites name. */
@RunWith(RobolectricTestRunner.class)
public class ReorderFavoritesFragmentTest {

    private ContentApiStub stub;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        DaoSession session = ScreenTestSupport.catalogue();
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1001), 100);
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1002), 200);
        UserSelectedEntity.createFavorite(DataTestSupport.context(), session, Radio.get(session, 1003), 300);
        main = ScreenTestSupport.openMain();
        main.getNavController().navigate(R.id.action_global_to_reorder_favorites);
        AppHost.idle(Duration.ZERO);
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private static List<String> favorites() {
        List<String> titles = new ArrayList<>();
        for (com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity favorite : new UserContentRepository().getFavorites()) {
            titles.add(favorite.getSelectable().getTitle().toString());
        }
        return titles;
    }

    private static List<String> shownTitles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aDroppedRowAndADeletedRowAreStored() {
        ReorderFavoritesFragment screen = (ReorderFavoritesFragment) shown(main);
        RecyclerView rows = main.findViewById(R.id.reorderFavoritesList);
        // newest first, as the favourites are shown
        assertEquals(List.of("Türkü Radyo", "Ankara Haber FM", "Radyo Boğaziçi"), shownTitles(rows));

        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        screen.getDragCallback().onMove(rows, first, rows.findViewHolderForAdapterPosition(1));
        AppHost.idle(Duration.ZERO);
        screen.getDragCallback().clearView(rows, first);
        assertEquals(List.of("Ankara Haber FM", "Türkü Radyo", "Radyo Boğaziçi"), favorites());

        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(List.of("Ankara Haber FM", "Türkü Radyo"), favorites());
        assertEquals(2, screen.adapter.getItemCount());
    }
}
