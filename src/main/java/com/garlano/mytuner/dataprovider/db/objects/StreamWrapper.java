/*
 * Tracks the candidate URLs of one playback attempt and, when it is tied to a stream id, records
 * the outcome as a playback event. URLs start in a first-in first-out queue of unresolved entries
 * and are moved by the caller onto a last-in first-out stack of resolved ones. The attempt counts
 * as failed once both are empty. The start, play and end dates are each set at most once.
 * reportSuccess or reportError stamps the end date, formats all three dates and saves an event
 * that carries the stream's radio id.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class StreamWrapper {

    // If this wrapper is just a wrapper for a url
    public Stack<URLWrapper> mResolvedUrls = new Stack<>();
    /**
     * Unresolved URLs are consumed oldest first, while the resolved stack above serves the most
     * recently pushed URL next.
     */
    public Queue<URLWrapper> mUnresolvedUrls = new LinkedList<>();

    // If this wrapper wraps some db info
    // If these are true, you have done a mStartDate or a setPlayDateToNow, this means relevant fields
    // are parsed from the db and this wrapper represents a user action
    public long mStreamId = -1;
    public boolean mDidPlay = false;
    public boolean mHasMetadata = false;

    public Date mStartDate;
    public Date mPlayDate;
    public Date mEndDate;

    /**
     * Only this constructor sets a stream id; the URL-only form below leaves it at -1, which makes
     * both report methods return without saving anything.
     */
    public StreamWrapper(long streamId, URLWrapper url) {
        mStreamId = streamId;
        mUnresolvedUrls.add(url);
    }

    public StreamWrapper(URLWrapper url) {
        mUnresolvedUrls.add(url);
    }

    public void addResolved(URLWrapper url) {
        // The collection fields are public and can be reassigned, even to null, so the add is
        // skipped in that case.
        if (mResolvedUrls != null) {
            mResolvedUrls.push(url);
        }
    }

    public void addUnresolved(URLWrapper url) {
        if (mUnresolvedUrls != null) {
            mUnresolvedUrls.add(url);
        }
    }

    public boolean didFail() {
        // If either collection is null, the wrapper counts as failed. Otherwise failure means
        // nothing is left to try: for example, one resolved URL popped with an empty queue gives
        // true.
        if (mResolvedUrls != null && mUnresolvedUrls != null) {
            return mResolvedUrls.isEmpty() && mUnresolvedUrls.isEmpty();
        } else {
            return true;
        }
    }

    public boolean didPlay() {
        return mDidPlay;
    }

    /**
     * Peeks without removing, so two calls return the same URL until removeNextResolved pops it.
     */
    public URLWrapper getNextResolved() {
        if (!mResolvedUrls.isEmpty()) {
            return mResolvedUrls.peek();
        } else {
            return null;
        }
    }

    public URLWrapper getNextUnresolved() {
        if (!mUnresolvedUrls.isEmpty()) {
            return mUnresolvedUrls.peek();
        } else {
            return null;
        }
    }

    public boolean hasResolved() {
        return mResolvedUrls != null && !mResolvedUrls.empty();
    }

    public boolean hasUnresolved() {
        return mUnresolvedUrls != null && !mUnresolvedUrls.isEmpty();
    }

    public void removeNextResolved() {
        // Popping an empty stack throws EmptyStackException, which is caught and printed, so an
        // extra remove only logs a trace.
        try {
            mResolvedUrls.pop();
        } catch (EmptyStackException e) {
            e.printStackTrace();
        }
    }

    public void removeNextUnresolved() {
        // poll returns null on an empty queue instead of throwing, so no guard is needed here.
        mUnresolvedUrls.poll();
    }

    public void reportError(DaoSession daoSession, String errorDomain, String errorDescription, String source) {
        if (mStreamId == -1) {
            return;
        }

        Stream stream = Stream.get(daoSession, mStreamId);
        // An error is recorded only once no URLs remain and the stream row exists; while other
        // URLs are still queued or stacked, the call does nothing.
        if (didFail() && stream != null) {
            // The end date is stamped only if it is not already set, so a later report keeps the
            // first end time.
            this.setEndDateToNow();
            String startDateString = DateTimeHelpers.formatDateToServer(mStartDate);
            String endDateString = DateTimeHelpers.formatDateToServer(mEndDate);
            String playDateString = DateTimeHelpers.formatDateToServer(mPlayDate);

            AppPlaybackEvent appPlaybackEvent = new AppPlaybackEvent();

            appPlaybackEvent.setErrorCode("");
            appPlaybackEvent.setErrorDomain(errorDomain);
            appPlaybackEvent.setErrorDescription(errorDescription);
            appPlaybackEvent.setStream(this.mStreamId);
            appPlaybackEvent.setSuccess(false);
            appPlaybackEvent.setRadio(stream.getRadio());
            appPlaybackEvent.setStartDate(startDateString);
            appPlaybackEvent.setEndDate(endDateString);
            // An empty play date string, which marks a stream that never reached playback, falls
            // back to the start date string.
            appPlaybackEvent.setPlayDate(!playDateString.equals("") ? playDateString : startDateString);
            appPlaybackEvent.setMetadata(this.mHasMetadata);
            appPlaybackEvent.setSource(source);
            appPlaybackEvent.save(daoSession);
        }
    }

    public void reportSuccess(DaoSession daoSession, String source) {
        if (mStreamId == -1) {
            return;
        }

        Stream stream = Stream.get(daoSession, mStreamId);
        // A stream id that no longer matches a row ends the report without saving an event.
        if (stream == null) {
            return;
        }

        this.setEndDateToNow();
        String startDateString = DateTimeHelpers.formatDateToServer(mStartDate);
        String endDateString = DateTimeHelpers.formatDateToServer(mEndDate);
        String playDateString = DateTimeHelpers.formatDateToServer(mPlayDate);

        AppPlaybackEvent appPlaybackEvent = new AppPlaybackEvent();
        appPlaybackEvent.setErrorCode("");
        appPlaybackEvent.setErrorDomain("");
        appPlaybackEvent.setErrorDescription("");
        appPlaybackEvent.setStream(this.mStreamId);
        appPlaybackEvent.setSuccess(true);
        appPlaybackEvent.setRadio(stream.getRadio());
        appPlaybackEvent.setStartDate(startDateString);
        appPlaybackEvent.setEndDate(endDateString);
        appPlaybackEvent.setPlayDate(!playDateString.equals("") ? playDateString : startDateString);
        appPlaybackEvent.setMetadata(this.mHasMetadata);
        appPlaybackEvent.setSource(source);
        appPlaybackEvent.save(daoSession);
    }

    public void setDidPlay(boolean didPlay) {
        mDidPlay = didPlay;
        // The flag is also copied to the resolved URL now on top of the stack, if there is one.
        URLWrapper nextResolved = getNextResolved();
        if (nextResolved != null) {
            nextResolved.setDidPlay(didPlay);
        }
    }

    public void setHasMetadata(boolean hasMetadata) {
        mHasMetadata = hasMetadata;
    }

    public void setStartDateToNow() {
        // Set-once: later calls keep the first timestamp, and the same holds for the play and end
        // dates below.
        if (mStartDate == null) {
            mStartDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setPlayDateToNow() {
        if (mPlayDate == null) {
            mPlayDate = DateTimeHelpers.getCurrentDate();
        }
    }

    public void setEndDateToNow() {
        if (mEndDate == null) {
            mEndDate = DateTimeHelpers.getCurrentDate();
        }
    }
}
