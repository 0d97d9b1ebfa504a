/*
 * Enumerates four filter kinds, each tied to an integer code from 1 to 4, and converts codes back
 * to constants.
 */
package yx.com.common.model;

import android.util.Log;

/**
 * @ClassName ColatoriumType
 */
public enum ColatoriumType {
    NORMAL(1), FORMALDEHYDE(2), WASHABLE(3), MOTHER_AND_BABY(4);

    private int intValue;

    ColatoriumType(int value) {
        intValue = value;
    }

    public int intValue() {
        return intValue;
    }

    /**
     * Maps a code to its constant; any code outside 1..4, for example 7, logs a warning and falls
     * back to NORMAL instead of throwing.
     */
    public static ColatoriumType parseValueSafe(int val) {
        ColatoriumType dt = NORMAL;
        switch (val) {
            case 1:
                dt = NORMAL;
                break;
            case 2:
                dt = FORMALDEHYDE;
                break;
            case 3:
                dt = WASHABLE;
                break;
            case 4:
                dt = MOTHER_AND_BABY;
                break;
            default:
                Log.w("", "int value: " + val + " can't parse to ColatoriumType");
                break;
        }
        return dt;
    }
}
