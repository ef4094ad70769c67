package com.garlano.mytuner.dataprovider.db.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.APIUtils;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackEventsTest {

    private DaoSession session;

    @Before
    public void setUp() {
        session = DataTestSupport.openDatabase();
    }

    @Test
    public void aStreamErrorIsRecordedOnlyOnceNoUrlIsLeft() {
        // The stream row ties stream 31 to radio 3, which the failed event is expected to report
        // as its radio.
        session.getGDAOStreamDao().insert(new GDAOStream(31L, 3L, 128L, "http://localhost/streams/31", 1L));
        StreamWrapper stream = new StreamWrapper(31, new URLWrapper("http://localhost/streams/31"));
        // A second URL, so the first error still leaves one to try.
        stream.addUnresolved(new URLWrapper("http://localhost/streams/31b"));
        stream.setStartDateToNow();

        // With one URL still unresolved, the error is expected to record nothing.
        stream.removeNextUnresolved();
        stream.reportError(session, "player", "timeout", "home");
        assertTrue(AppPlaybackEvent.getAll(session).isEmpty());

        // Once the last URL is taken, the same error becomes exactly one failed playback event.
        stream.removeNextUnresolved();
        stream.reportError(session, "player", "timeout", "home");
        List<AppPlaybackEvent> events = AppPlaybackEvent.getAll(session);
        assertEquals(1, events.size());
        assertFalse(events.get(0).getSuccess());
        assertEquals(3, events.get(0).getRadio());
        // never played: the play date is the start date
        assertEquals(events.get(0).getStartDate(), events.get(0).getPlayDate());
    }

    @Test
    public void usageEventsBecomeOneRecordPerStartedSession() {
        // Only session "a" has a start event; the end event for "b" has no start and must not
        // produce a record.
        AppUsageEvent.createSessionStartupEvent(session, "a", new java.util.Date(0));
        AppUsageEvent.createSessionEndEvent(session, "a", new java.util.Date(60000));
        AppUsageEvent.createSessionEndEvent(session, "b", new java.util.Date(60000));

        List<HashMap<String, Object>> sessions = APIUtils.getAllUsageEvents(session);

        assertEquals(1, sessions.size());
        // Date(0) and Date(60000) read back as one minute apart on the epoch day.
        assertEquals("1970-01-01 00:00:00", sessions.get(0).get("start_date"));
        assertEquals("1970-01-01 00:01:00", sessions.get(0).get("end_date"));
        // With no song events stored, the result is null rather than an empty list.
        assertNull(APIUtils.getAllSongEvents(session));
    }
}
