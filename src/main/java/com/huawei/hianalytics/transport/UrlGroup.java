/*
 * Pairs a base URL with an ordered list of UrlItem entries, which ReportManager.init fills in the
 * order it is given.
 */
package com.huawei.hianalytics.transport;

import java.util.LinkedList;
import java.util.List;

public class UrlGroup {
    public String baseUrl;

    public List<UrlItem> urls = new LinkedList<UrlItem>();
    
    public UrlGroup(String baseUrl){
        this.baseUrl = baseUrl;
    }
}
