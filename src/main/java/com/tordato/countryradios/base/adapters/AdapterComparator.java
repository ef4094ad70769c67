package com.tordato.countryradios.base.adapters;

import android.content.Context;

import com.garlano.ituner.navigation.entities.FavoriteEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;

import java.text.Collator;
import java.util.Comparator;

/**
 * The orders CountryRadiosAdapter sorts its entries in (getOrder 1, 2 and 3).
 */
public final class AdapterComparator {

    /**
     * This class only holds the comparators and is never created.
     */
    private AdapterComparator() {
    }

    /** By the entries' rank, best (lowest) first. */
    public static class RankingComparator implements Comparator<Object> {
        @Override
        public int compare(Object a, Object b) {
            // Every entry must be a NavigationEntityItem, or the cast throws ClassCastException.
            // Long.compare avoids the overflow that subtracting two ranks could cause.
            return Long.compare(((NavigationEntityItem) a).getRank(), ((NavigationEntityItem) b).getRank());
        }
    }

    /** By title in the user's language, A to Z when ascending. */
    public static class AlphabeticComparator implements Comparator<Object> {
        private final Context context;
        private final boolean ascending;
        /**
         * The collator uses the default locale at the time this comparator is built, so the order
         * follows the user's language rather than raw character codes.
         */
        private final Collator collator = Collator.getInstance();

        public AlphabeticComparator(Context context, boolean ascending) {
            this.context = context;
            this.ascending = ascending;
        }

        @Override
        public int compare(Object a, Object b) {
            // String.valueOf turns a null title into the text "null", so such an entry sorts under
            // that word instead of throwing.
            int result = collator.compare(String.valueOf(((NavigationEntityItem) a).getTitle(context)),
                    String.valueOf(((NavigationEntityItem) b).getTitle(context)));
            return ascending ? result : -result;
        }
    }

    /**
     * By the time a favourite or recent was added, oldest first when ascending; entries without a
     * time keep the order they were given in.
     */
    public static class InsertionComparator implements Comparator<Object> {
        private final boolean ascending;

        public InsertionComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Object a, Object b) {
            // Returning 0 means "equal", and a stable sort such as List.sort leaves equal entries
            // where they were.
            if (!(a instanceof FavoriteEntityItem) || !(b instanceof FavoriteEntityItem)) {
                return 0;
            }
            int result = Long.compare(((FavoriteEntityItem) a).getTimestamp(), ((FavoriteEntityItem) b).getTimestamp());
            // For example, timestamps 100 and 200 give -1 ascending and 1 descending. Long.compare
            // only returns -1, 0 or 1, so negating never overflows.
            return ascending ? result : -result;
        }
    }
}
