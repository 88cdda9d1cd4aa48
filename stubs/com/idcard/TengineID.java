/*
 * Stand-in for the recognition engine ids of the licensed native ID-card OCR engine (com.idcard),
 * which can't be had. Only the id the app selects.
 */
package com.idcard;

public enum TengineID {
    /** Second-generation ID card. */
    TIDCARD2
}
