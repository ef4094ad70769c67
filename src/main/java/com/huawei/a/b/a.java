/*
 * Forwards analytics events and report requests to b.a() for the instance held in c.a.b, which c()
 * caches in the static a_4 the first time it is non-null. Both entry points do nothing unless that
 * instance exists and g.a.b() returns true. The event path also filters the type, the event id and
 * the attribute map before forwarding.
 */
package com.huawei.a.b;

import com.huawei.hms.utils.b_2;
import com.huawei.a.a.b.k.g;
import com.huawei.a.a.f.b;

import java.util.LinkedHashMap;

public abstract class a {
    /**
     * Stays null until c() finds c.a.b set; once cached it is never read again from c.a.b.
     */
    public static com.huawei.a.a.f.c a_4 = null;

    public static void a() {
        if (c() != null && g.a.b()) {
            com.huawei.a.a.f.c instance = a_4;
            com.huawei.a.a.b.e.a.a("hmsSdk", "HiAnalyticsInstance.onReport() is execute.TAG: %s,TYPE: %d", instance.b_3, -1);
            b.a().a(instance.b_3, -1);
        }
    }

    public static boolean b() {
        // Reads c.a.b directly, so it does not fill the a_4 cache.
        return c.a.b != null;
    }

    /**
     * The static synchronized modifier and the inner block both lock a.class, so the check and the
     * assignment of a_4 happen as one step.
     */
    public static synchronized com.huawei.a.a.f.c c() {
        com.huawei.a.a.f.c result;
        synchronized (a.class) {
            if (a_4 == null) {
                a_4 = c.a.b;
            }
            result = a_4;
        }
        return result;
    }

    public static void a(int data_type, String str, LinkedHashMap<String, String> linkedHashMap) {
        if (c() != null && g.a.b()) {
            // Only types 0 and 1 go on; any other, such as 2, skips everything below and the event
            // is dropped.
            if (data_type == 1 || data_type == 0) {
                com.huawei.a.a.f.c instance = a_4;
                com.huawei.a.a.b.e.a.a("hmsSdk", "HiAnalyticsInstance.onEvent(int type, String eventId, Map<String, String> mapValue) is execute.TAG: %s,TYPE: %d", instance.b_3, Integer.valueOf(data_type));
                // An event id that b_2.a accepts, or a type the instance's c() refuses, drops the
                // whole event.
                if (b_2.a(str) || !instance.c(data_type)) {
                    com.huawei.a.a.b.e.a.c("hmsSdk", "onEvent() parameters check fail. Nothing will be recorded.TAG: " + instance.b_3 + ", TYPE: " + data_type);
                } else {
                    boolean check = true;
                    if (linkedHashMap == null || linkedHashMap.size() == 0) {
                        com.huawei.a.a.b.e.a.c("hmsSdk", "onEvent() mapValue has not data.so,The data will be empty");
                        check = false;
                    } else if (linkedHashMap.size() == 1 && (linkedHashMap.get("constants") != null || linkedHashMap.get("_constants") != null)) {
                        com.huawei.a.a.b.e.a.c("hmsSdk", "checkMap() the key can't be constants or _constants");
                        check = false;
                    } else if (linkedHashMap.size() > 2048 || linkedHashMap.toString().length() > 204800) {
                        com.huawei.a.a.b.e.a.c("hmsSdk", "checkMap Map data is too big! size: " + linkedHashMap.size() + " length: " + linkedHashMap.toString().length());
                        check = false;
                    }
                    if (!check) {
                        com.huawei.a.a.b.e.a.c("hmsSdk", "onEvent() parameter mapValue will be cleared." + "TAG: " + instance.b_3 + ", TYPE: " + data_type);
                        // A failing map does not stop the event: it is still forwarded, with null
                        // in place of the attributes.
                        linkedHashMap = null;
                    }
                    b.a().a(instance.b_3, data_type, str, linkedHashMap);
                    return;
                }
                return;
            }
            com.huawei.a.a.b.e.a.b("hmsSdk", "Data type no longer collects range.type: " + data_type);
        }
    }
}
