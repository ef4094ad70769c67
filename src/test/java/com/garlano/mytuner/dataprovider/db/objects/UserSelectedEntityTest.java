package com.garlano.mytuner.dataprovider.db.objects;

import static com.garlano.mytuner.dataprovider.DataTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSelectedEntityTest {

    private DaoSession session;

    @Before
    public void setUp() {
        session = DataTestSupport.openDatabase();
        // Eleven radios, so the recents test can overflow the limit of nine by two.
        for (long id = 1; id <= 11; id++) {
            session.getGDAORadioDao().insert(new GDAORadio(id, "Radio " + id, id, 1L, null, false, false, false, "TR", "AVAILABLE"));
        }
    }

    private Radio radio(long id) {
        return Radio.get(session, id);
    }

    @Test
    public void aFavouriteAndARecentAreStoredAndReadBack() {
        List<String> events = new ArrayList<>();
        // Counts USER_SELECTED_UPDATE broadcasts; one favourite plus one recent should give
        // exactly two.
        EventsHelper.registerReceiver(context(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getAction());
            }
        }, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");

        // The toggle returns true when the radio becomes a favourite.
        assertTrue(UserSelectedEntity.toggleAsFavoriteAndSync(context(), session, null, radio(3)));
        UserSelectedEntity.createRecent(context(), session, radio(5));
        // The broadcasts are delivered through the main looper, so it is run before anything is
        // counted.
        ShadowLooper.idleMainLooper();

        assertTrue(UserSelectedEntity.isFavorite(session, radio(3)));
        assertTrue(UserSelectedEntity.isRecent(session, radio(5)));
        assertFalse(UserSelectedEntity.isFavorite(session, radio(5)));
        // getSelectable().getObjectId() is the radio's id, here 3.
        assertEquals(3L, UserSelectedEntityQueries.INSTANCE.getAllFavorites(session).get(0).getSelectable().getObjectId());
        assertEquals(5L, UserSelectedEntityQueries.INSTANCE.getFirstRecent(session, List.of(
                com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.MediaType.RADIO)).getSelectable().getObjectId());
        assertEquals(2, events.size());
    }

    @Test
    public void togglingTwiceRemovesTheFavouriteAndQueuesBothOperations() {
        assertTrue(UserSelectedEntity.toggleAsFavoriteAndSync(context(), session, null, radio(1)));
        // The second toggle returns false because it removes the favourite.
        assertFalse(UserSelectedEntity.toggleAsFavoriteAndSync(context(), session, null, radio(1)));

        assertFalse(UserSelectedEntity.isFavorite(session, radio(1)));
        List<String> actions = new ArrayList<>();
        for (PendingOperation operation : PendingOperation.getAll(session)) {
            // The stored radio id reads back as a floating value, hence "1.0".
            actions.add(operation.getAction() + " " + operation.getElement().get("radio"));
        }
        // The add and the remove are both queued in order rather than cancelling out.
        assertEquals(List.of("add 1.0", "remove 1.0"), actions);
    }

    @Test
    public void recentsAreNewestFirstAndKeepNine() {
        for (long id = 1; id <= 11; id++) {
            // The last argument rises with the id (1001 to 1011), so id 11 is the newest.
            UserSelectedEntity.create(context(), session, radio(id), UserSelectedEntity.SUBTYPE_RECENT, 1000 + id);
            // Trimming after every insert keeps at most nine: ids 1 and 2 are dropped, leaving 11
            // down to 3.
            UserSelectedEntity.deleteOlder(context(), session, UserSelectedEntity.TYPE_RADIO, UserSelectedEntity.SUBTYPE_RECENT, 9);
        }
        List<UserSelectedEntity> recents = UserSelectedEntity.getAll(session, UserSelectedEntity.SUBTYPE_RECENT, new int[] { UserSelectedEntity.TYPE_RADIO });

        assertEquals(9, recents.size());
        assertEquals(11, recents.get(0).getId());
        assertEquals(3, recents.get(8).getId());
    }
}
