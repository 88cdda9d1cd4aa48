/*
 * Stand-in for the status codes of the licensed native ID-card OCR engine (com.idcard), which
 * can't be had. Only the codes the app compares against.
 */
package com.idcard;

public enum TStatus {
    TR_OK,
    /** The engine's licence has expired. */
    TR_TIME_OUT
}
