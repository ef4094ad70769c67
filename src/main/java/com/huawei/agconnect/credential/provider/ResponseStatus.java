/*
 * Status block of a backend reply; CredentialsProviderImpl treats a non-zero code as failure and
 * uses message as the error text.
 */
package com.huawei.agconnect.credential.provider;

public class ResponseStatus {
    public int code;

    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
