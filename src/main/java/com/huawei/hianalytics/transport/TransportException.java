/*
 * A checked exception that carries only a detail message, with no cause or code.
 */
package com.huawei.hianalytics.transport;

public class TransportException extends Exception {
    public TransportException(String detailMessage) {
        super(detailMessage);
    }
}
