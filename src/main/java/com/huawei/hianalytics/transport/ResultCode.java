/*
 * Holds a numeric result code; of the constructor's two arguments, only the code is kept.
 */
package com.huawei.hianalytics.transport;

public class ResultCode {
    public int code;

    public ResultCode(int code, String returnId) {
        this.code = code;
    }
}
