/*
 * Wraps one shared OCR engine from the com.idcard library for reading the name and number fields
 * of identity card images. init starts the engine once and enables the TIDCARD2 engine type.
 * recognize then loads an image, runs recognition, frees the image and returns the two fields.
 * Failures are reported as OcrException carrying a string resource id.
 */
package com.fr.gather_1.util;

import android.text.TextUtils;

import com.fr.gather_1.R;
import com.fr.gather_1.main.bean.StringPair;
import com.fr.gather_1.main.exception.OcrException;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;

public class OcrEngine {

    /**
     * Stays null until init succeeds. recognize uses it directly, so a successful init must come
     * first.
     */
    private static TRECAPIImpl engine;

    public static void init() throws OcrException {
        // Once an engine is running, repeated init calls do nothing.
        if (engine == null) {
            engine = new TRECAPIImpl();
            try {
                TStatus stat = engine.TR_StartUP();
                // A time-out status at start-up is reported with the ocr_expired message, apart
                // from other start-up failures.
                if (stat == TStatus.TR_TIME_OUT) {
                    throw new OcrException(R.string.ocr_expired, 0);
                }
                if (stat != TStatus.TR_OK) {
                    throw new OcrException(R.string.ocr_startup_fail, 0);
                }

                stat = engine.TR_SetSupportEngine(TengineID.TIDCARD2);
                if (stat != TStatus.TR_OK) {
                    throw new OcrException(R.string.ocr_not_support_type, 0);
                }
            } catch (OcrException e) {
                // Clearing the half-started engine lets the next init call start from scratch,
                // instead of treating a failed start as initialized.
                engine = null;
                throw e;
            }
        }
    }

    public static StringPair recognize(String imgFilePath) throws OcrException {
        TStatus stat = engine.TR_LoadImage(imgFilePath);
        if (stat != TStatus.TR_OK) {
            throw new OcrException(R.string.ocr_load_image_fail, 0);
        }

        stat = engine.TR_RECOCR();
        // The image is freed right after recognition, before the status check, so a failed
        // recognition also releases it. The field text is read after the image is freed.
        engine.TR_FreeImage();
        if (stat != TStatus.TR_OK) {
            throw new OcrException(R.string.ocr_recognize_image_fail, 0);
        }

        String name = engine.TR_GetOCRFieldStringBuf(TFieldID.NAME);
        String number = engine.TR_GetOCRFieldStringBuf(TFieldID.NUM);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
            throw new OcrException(R.string.ocr_no_info, 0);
        }

        // The key holds the name and the value holds the number.
        final StringPair pair = new StringPair();
        pair.setKey(name);
        pair.setValue(number);
        return pair;
    }
}
