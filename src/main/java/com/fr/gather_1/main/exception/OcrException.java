/*
 * A checked exception that carries a string resource id for its message and a toast duration. A
 * caller can catch it and show the matching toast without building text at the throw site.
 */
package com.fr.gather_1.main.exception;

public class OcrException extends Exception {

    private int msgResId;
    private int toastLength;

    public OcrException(int msgResId, int toastLength) {
        this.msgResId = msgResId;
        this.toastLength = toastLength;
    }

    public int getMsgResId() {
        return msgResId;
    }

    public int getToastLength() {
        return toastLength;
    }

}
