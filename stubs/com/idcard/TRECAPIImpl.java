/*
 * Plain stand-in for the licensed native ID-card OCR engine (com.idcard), which can't be had.
 * The engine's licence has expired: start-up always answers {@link TStatus#TR_TIME_OUT}, and so
 * does every other call, since an engine that never started serves nothing. No recognition is
 * done here.
 */
package com.idcard;

public class TRECAPIImpl {

    public TStatus TR_StartUP() {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_SetSupportEngine(TengineID engineId) {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_LoadImage(String imagePath) {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_RECOCR() {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_FreeImage() {
        return TStatus.TR_TIME_OUT;
    }

    /** Nothing was recognised, so no field has a value. */
    public String TR_GetOCRFieldStringBuf(TFieldID fieldId) {
        return null;
    }
}
