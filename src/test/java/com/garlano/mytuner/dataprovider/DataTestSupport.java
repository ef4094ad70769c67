package com.garlano.mytuner.dataprovider;

import android.content.Context;

import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.ContentApiStub;

/**
 * The app's database as AppInitService opens it, and the content API stub the API is pointed at.
 */
public class DataTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static DaoSession openDatabase() {
        // The same initialization the app runs at start; false means no usable database.
        if (!DatabaseManager.initializeDatabase2(context())) {
            throw new AssertionError("database not initialized");
        }
        return DatabaseManager.createSession(context());
    }

    public static ContentApiStub startStub() throws IOException {
        // Port 0: the stub's URL is only known once it runs.
        ContentApiStub stub = new ContentApiStub().start(0);
        System.setProperty(API.BASE_URL_PROPERTY, stub.getBaseUrl());
        API.init(context());
        return stub;
    }

    /**
     * The stub with its stream URLs at the given stream stub, and its catalogue in the database, as
     * the sync puts it there.
     */
    public static ContentApiStub startCatalogue(String streamsBaseUrl) throws IOException {
        ContentApiStub stub = startStub().streamsAt(streamsBaseUrl);
        // A failed load throws, so a caller never continues with an empty catalogue.
        if (!API.updateRadios(openDatabase(), 0, "countryradios", "1.0", "tr_TR")) {
            throw new AssertionError("catalogue not loaded");
        }
        return stub;
    }

    /** Points the API at a port where nothing listens. */
    public static void serverDown() {
        System.setProperty(API.BASE_URL_PROPERTY, "http://localhost:1/api/v1/");
    }

    public static void stopStub(ContentApiStub stub) {
        stub.stop();
        // Cleared so a later test does not reach a stopped stub.
        System.clearProperty(API.BASE_URL_PROPERTY);
    }
}
