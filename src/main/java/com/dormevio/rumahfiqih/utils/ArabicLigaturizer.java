package com.dormevio.rumahfiqih.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

public class ArabicLigaturizer {
    /**
     * Appends the text to the buffer with its Arabic letters in their joined presentation forms;
     * options are further ArabicShaping options. Text that cannot be shaped is appended as it is.
     */
    public static void shape(char[] text, StringBuffer string, int options) {
        try {
            string.append(new ArabicShaping(ArabicShaping.LETTERS_SHAPE | options)
                    .shape(new String(text)));
        } catch (ArabicShapingException e) {
            string.append(text);
        }
    }
}
