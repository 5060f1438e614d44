// Stand-in for the GDT SDK class of this name: only the members that com.qt.ad calls.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode, String errorMsg) {
        // The message is dropped here; the real AdError keeps it.
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
