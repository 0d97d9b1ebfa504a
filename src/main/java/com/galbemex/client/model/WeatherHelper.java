/*
 * Turns PM2.5 readings into a level and a text. Readings are sorted by exclusive upper bounds 35,
 * 75, 115, 150 and 250 into PM_LEVEL values. getPmLevelDescription then uses the level's 1-based
 * index to pick a string from a resource array. getGradeDesc does its own sorting with inclusive
 * bounds, so a value exactly on a bound, such as 35, falls in the lower grade there but in the
 * higher level in getPmLevelEnum.
 */
package com.galbemex.client.model;

import android.content.Context;

import com.galbemex.client.R;

public class WeatherHelper {
    public static String getPmLevelDescription(Context context, String pmString) {
        String[] strs = context.getResources().getStringArray(R.array.array_pm_level_str);
        PM_LEVEL level = getPmLevelEnum(pmString);
        int index = level.toIndex();
        // NONE has index -1 and fails this check, as does an index past the array's end. "80"
        // gives MILD, index 3, and so strs[2].
        if (index > 0 && index <= strs.length) {
            return strs[index - 1];
        }
        // Fixed fallback text for an unparsable reading, a negative value or a short resource
        // array.
        return "异常天气";
    }

    public static PM_LEVEL getPmLevelEnum(String pmString) {
		int value;
		try {
			// Null, empty or decimal text such as "12.5" throws NumberFormatException here, so
			// those inputs give NONE.
			value = Integer.parseInt(pmString);
		}catch (NumberFormatException exec) {
			return PM_LEVEL.NONE;
		}

        if (value < 0) {
            return PM_LEVEL.NONE;
        } else if (value < 35) {
            return PM_LEVEL.GREAT;
        } else if (value < 75) {
            return PM_LEVEL.GOOD;
        } else if (value < 115) {
            return PM_LEVEL.MILD;
        } else if (value < 150) {
            return PM_LEVEL.MODERATE;
        } else if (value < 250) {
            return PM_LEVEL.SEVERE;
        } else {
            return PM_LEVEL.SERIOUS;
        }
    }

    /**
     * Same thresholds as the String overload, for readings already parsed.
     */
    public static PM_LEVEL getPmLevelEnum(int value) {
        if (value < 0) {
            return PM_LEVEL.NONE;
        } else if (value < 35) {
            return PM_LEVEL.GREAT;
        } else if (value < 75) {
            return PM_LEVEL.GOOD;
        } else if (value < 115) {
            return PM_LEVEL.MILD;
        } else if (value < 150) {
            return PM_LEVEL.MODERATE;
        } else if (value < 250) {
            return PM_LEVEL.SEVERE;
        } else {
            return PM_LEVEL.SERIOUS;
        }
    }

    /**
     * 分别介绍优、良、轻度污染、中度污染重度污染、异常
     *
     * @param pm     pm25值
     * @param gradle 优、良、轻度污染、中度污染重度污染、异常
     * @return 对应等级的介绍
     */
    public static String getGradeDesc(int pm, String[] gradle) {
        // A negative pm matches no branch and returns this empty string. For pm above 250 the
        // array must hold at least six entries.
        String weatherDesc = "";
        if (pm >= 0 && pm <= 35) {
            weatherDesc = gradle[0];
        } else if (pm > 35 && pm <= 75) {
            weatherDesc = gradle[1];
        } else if (pm > 75 && pm <= 115) {
            weatherDesc = gradle[2];
        } else if (pm > 115 && pm <= 150) {
            weatherDesc = gradle[3];
        } else if (pm > 150 && pm <= 250) {
            weatherDesc = gradle[4];
        } else if (pm > 250) {
            weatherDesc = gradle[5];
        }
        return weatherDesc;
    }

    public enum PM_LEVEL {
        NONE,
        GREAT,
        GOOD,
        MILD,
        MODERATE,
        SEVERE,
        SERIOUS;

        /**
         * Matches ordinal() for every level except NONE, which gives -1 and so is never used as an
         * array position.
         */
        public int toIndex() {
            int ret = -1;
            switch (this) {
                case GREAT:
                    ret = 1;
                    break;
                case GOOD:
                    ret = 2;
                    break;
                case MILD:
                    ret = 3;
                    break;
                case MODERATE:
                    ret = 4;
                    break;
                case SEVERE:
                    ret = 5;
                    break;
                case SERIOUS:
                    ret = 6;
                    break;
            }
            return ret;
        }

        public int toValue() {
            // NONE gives -1, and MODERATE, SEVERE and SERIOUS all give 250.
            int ret = -1;
            switch (this) {
                case GREAT:
                    ret = 35;
                    break;
                case GOOD:
                    ret = 75;
                    break;
                case MILD:
                    ret = 150;
                    break;
                case MODERATE:
                case SEVERE:
                case SERIOUS:
                    ret = 250;
                    break;
            }
            return ret;
        }
    }
}
