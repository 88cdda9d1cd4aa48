/*
 * Stand-in for the result field ids of the licensed native ID-card OCR engine (com.idcard), which
 * can't be had. Only the fields the app reads.
 */
package com.idcard;

public enum TFieldID {
    NAME,
    NUM
}
