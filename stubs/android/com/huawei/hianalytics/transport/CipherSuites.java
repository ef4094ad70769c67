// Stand-in for the HiAnalytics SDK's cipher-suite lists (the SDK is not served), as
// TlsSocketFactory uses them: suites kept when the socket offers them, and name parts that drop a
// suite when none of those is offered.
package com.huawei.hianalytics.transport;

import java.util.Arrays;
import java.util.List;

final class CipherSuites {
    static final List<String> modernSuites = Arrays.asList(
            "TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384", "TLS_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256", "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
    static final List<String> legacySuites = Arrays.asList(
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
    static final List<String> excludedModern = Arrays.asList(
            "NULL", "anon", "EXPORT", "DES", "RC4", "MD5", "CBC", "TLS_RSA");
    static final List<String> excludedLegacy = Arrays.asList(
            "NULL", "anon", "EXPORT", "DES", "RC4", "MD5");
}
