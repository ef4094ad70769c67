/*
 * Keeps one process-wide registry that maps each base URL to a UrlGroup of report URLs, each
 * starting with a zero fail count; getInstance creates the registry lazily and init fills it.
 */
package com.huawei.hianalytics.transport;

import com.huawei.hianalytics.logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReportManager {

    public static ReportManager instance = null;

    public Map<String, UrlGroup> urlGroups = new ConcurrentHashMap<String, UrlGroup>();

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
    }

    /**
     * The unlocked null check avoids taking the lock once the registry exists, and createInstance
     * repeats the check under the class lock.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public synchronized void init(final String baseUrl, final String[] urls) {
        Logger.info("ReportManager", "ReportManager:init instance with url");
        UrlGroup urlGroup = new UrlGroup(baseUrl);
        for (String url : urls) {
            UrlItem item = new UrlItem(url);
            urlGroup.urls.add(item);
        }
        // A second init with the same base URL replaces the earlier group instead of merging the
        // URL lists.
        urlGroups.put(baseUrl, urlGroup);
    }

}
