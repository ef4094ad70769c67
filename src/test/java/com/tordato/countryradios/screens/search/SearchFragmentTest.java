package com.tordato.countryradios.screens.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.fragments.SearchResultsFullFragment;
import com.tordato.countryradios.screens.ListScreens;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Search from the main screen's search bar, over the content stub's search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListScreens.RecordingController.class)
public class SearchFragmentTest {

    @Rule
    public final ListScreens.ContentStub stub = new ListScreens.ContentStub();
    private MainActivity main;

    @Before
    public void setUp() {
        main = ListScreens.INSTANCE.openMain(null, true);
        main.getViewModel().userClickedSearchBar();
        AppHost.idle(Duration.ZERO);
    }

    private void type(String query) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(query);
        // Results are read only once the loading bar is gone, since the search does not finish
        // within setText.
        ListScreens.INSTANCE.waitUntil("the search", () -> main.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    private Object shown() {
        return ListScreens.INSTANCE.shown(main);
    }

    private List<String> texts(int listId) {
        return AppHost.visibleTexts(main.findViewById(listId));
    }

    private View row(int listId, int position) {
        RecyclerView list = main.findViewById(listId).findViewById(R.id.resultsShortList);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aQueryShowsTheStationsAndPodcastsTheStubFinds() {
        assertTrue(shown() instanceof SearchFragment);
        type("türkü");
        assertEquals(List.of("Stations", "Türkü Radyo"), texts(R.id.cr_search_list_stations));
        assertEquals(List.of("Podcasts", "Türkü Sohbetleri"), texts(R.id.cr_search_list_podcasts));
    }

    @Test
    public void anEmptyQueryKeepsTheResultsAndAQueryWithNoMatchSaysSo() {
        type("türkü");
        // An empty query starts no new search: the previous results stay on screen.
        type("");
        assertEquals(List.of("Stations", "Türkü Radyo"), texts(R.id.cr_search_list_stations));
        // With no match, each list keeps its header and shows a single "No results" row.
        type("zzzz");
        assertEquals(List.of("Stations", "No results"), texts(R.id.cr_search_list_stations));
        assertEquals(List.of("Podcasts", "No results"), texts(R.id.cr_search_list_podcasts));
    }

    @Test
    public void genericRadioWordsAreLeftOutOfTheQuery() {
        // no station is named "radio" (they say "Radyo"): found only once the word is dropped
        type("radio türkü");
        assertEquals(List.of("Stations", "Türkü Radyo"), texts(R.id.cr_search_list_stations));
    }

    @Test
    public void showMoreOpensAllTheResultsOfItsKindAndBackReturnsToTheSearch() {
        // "ka" matches both "Ankara Haber FM" and "Kapalı Radyo", so the full list shows two
        // stations.
        type("ka");
        main.findViewById(R.id.cr_search_list_stations).findViewById(R.id.showMoreResults).performClick();
        AppHost.idle(Duration.ZERO);
        assertTrue(shown() instanceof SearchResultsFullFragment);
        assertEquals("Stations", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(List.of("Ankara Haber FM", "Kapalı Radyo"), AppHost.visibleTexts(main.findViewById(R.id.resultsFullList)));

        main.getOnBackPressedDispatcher().onBackPressed();
        AppHost.idle(Duration.ZERO);
        // the "show more" that opened the full list is not acted on again
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void tappingAStationPlaysItAndAPodcastOpensItsEpisodes() {
        type("türkü");
        row(R.id.cr_search_list_stations, 0).performClick();
        // Commands are captured by the RecordingController shadow named in @Config. The play is
        // not sent at once, hence the wait.
        ListScreens.INSTANCE.waitUntil("the play command", () -> !ListScreens.INSTANCE.sentCommands().isEmpty());
        // 1003 is "Türkü Radyo", and SEARCH marks where the play came from.
        assertEquals(List.of("COMMAND_PLAY_NEW_ITEM Radio:1003 SEARCH"), ListScreens.INSTANCE.sentCommands());

        row(R.id.cr_search_list_podcasts, 0).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.podcastDetailFragment, main.getNavController().getCurrentDestination().getId());
        // The podcast reaches its detail screen as the Serializable argument "argPodcast". 502 is
        // "Türkü Sohbetleri".
        Podcast podcast = (Podcast) main.getNavController().getCurrentBackStackEntry().getArguments().getSerializable("argPodcast");
        assertEquals(502, podcast.getObjectId());
    }

    @Test
    public void theListSwitchShowsStarsThatAddAFavourite() {
        type("türkü");
        // Only the list layout shows the star buttons, so it is switched on before tapping one.
        main.findViewById(R.id.ibListingTypeList).performClick();
        AppHost.idle(Duration.ZERO);
        row(R.id.cr_search_list_stations, 0).findViewById(R.id.ib_icon_fav).performClick();
        AppHost.idle(Duration.ZERO);
        assertTrue(UserSelectedEntity.isFavorite(MyApplication.getInstance().getDaoSession(),
                Radio.get(MyApplication.getInstance().getDaoSession(), 1003)));
    }
}

