package com.garlano.ituner.media.service2;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.tordato.stubs.streams.AudioDecoders;
import com.tordato.stubs.streams.StreamServer;

import org.junit.rules.ExternalResource;

import stubserver.ContentApiStub;

/**
 * For a test that plays: the stream stub, the content stub's catalogue in the database with its
 * streams there, and the host's audio decoders; the stubs stop after the test.
 */
public class PlaybackStubs extends ExternalResource {

    private StreamServer streams;
    private ContentApiStub content;

    @Override
    protected void before() throws Throwable {
        // The streams start first, because the catalogue needs their base URL.
        streams = StreamServer.start(0);
        content = DataTestSupport.startCatalogue(streams.baseUrl());
        AudioDecoders.install();
    }

    @Override
    protected void after() {
        // ExternalResource runs this even when the test fails, so the stubs and their ports are
        // released.
        DataTestSupport.stopStub(content);
        streams.stop();
    }
}
