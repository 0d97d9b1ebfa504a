/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: an error from the cloud with its code. */
package com.accloud.service;

public class ACException extends Exception {
    private final int errorCode;

    public ACException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }

    public String getDescription() { return getMessage(); }
}
