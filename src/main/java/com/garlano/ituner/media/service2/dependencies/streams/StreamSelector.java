package com.garlano.ituner.media.service2.dependencies.streams;

import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;

import java.util.List;

/**
 * Implementations of this class must be thread safe.
 */
public interface StreamSelector {

    /**
     * Result of loadNextStream: on success, the chosen URL and the wrapper it came from. On error
     * both fields are null.
     */
    class LoadResult {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_ERROR = 1;

        public int resultType;
        public String selectedStream;
        public StreamWrapper streamOwner;

        public LoadResult(int resultType,
                          String selectedStream,
                          StreamWrapper streamOwner) {
            this.resultType = resultType;
            this.selectedStream = selectedStream;
            this.streamOwner = streamOwner;
        }

        public int getResultType() {
            return resultType;
        }

        public String getSelectedStream() {
            return selectedStream;
        }

        public StreamWrapper getStreamOwner() {
            return streamOwner;
        }
    }

    /**
     * Callbacks are invoked while the selector holds its lock, so they should not call back into
     * the selector from another thread and wait on it.
     */
    interface OnSelectorEvent {

        /**
         * Fired each time a wrapper is taken from the list, before any of its URLs are parsed.
         */
        void onBeginReadingWrapper(StreamWrapper streamWrapper);
        /**
         * Fired when a wrapper's URLs are used up without producing another stream. It is not
         * fired for a wrapper whose streams were all handed out.
         */
        void onEndReadingWrapper(StreamWrapper streamWrapper);
        /**
         * Fired once, on the first loadNextStream after each prepare().
         */
        void onBeginSelector();
    }

    /**
     * Must be called before loadNextStream and before getCurrentWrapper.
     */
    void prepare(List<StreamWrapper> selectorConfig);

    StreamWrapper getCurrentWrapper();

    /**
     *
     * @param onSelectorEvent will be used to inform clients of relevant events while reading the wrappers
     * @return the next stream in the list and the current wrapper.
     * If there are no more streams, the result type will be RESULT_ERROR.
     */
    LoadResult loadNextStream(OnSelectorEvent onSelectorEvent);
}
