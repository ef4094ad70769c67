package com.tordato.countryradios.common.listeners;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;

public interface FragmentMenuItemClickListener {
    /**
     * The source may be null when the caller has no origin to report.
     */
    void onItemClickedListener(NavigationEntityItem item, String source);
    void onSearchBarClicked();
}
