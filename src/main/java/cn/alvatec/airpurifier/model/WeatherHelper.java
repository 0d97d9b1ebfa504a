/*
 * Maps PM2.5 readings to levels and display text. A reading is parsed and bucketed into a
 * PM_LEVEL, and the level's 1-based index picks an entry from a string array resource.
 * getGradeDesc is a separate mapping to fixed grade names.
 */
package cn.alvatec.airpurifier.model;

import android.content.Context;

import cn.alvatec.airpurifier.R;

public class WeatherHelper {
	/**
	 * For example, "80" parses to MILD with index 3, so entry 2 of the array is returned.
	 * Unparsable text gives NONE with index -1, which falls back to the fixed text.
	 */
	public static String getPmLevelDescription(Context context,String pm25) {
		final String[] pmLevelStr = context.getResources().getStringArray(R.array.array_pm_level_str);
		int level = getPmLevelEnum(pm25).toIndex();
		if (level > 0 && level <= pmLevelStr.length) {
			return pmLevelStr[level - 1];
		} else {
			return "异常天气";
		}
	}

	public enum PM_LEVEL {
		NONE, GREAT, GOOD, MILD, MODERATE, SEVERE, SERIOUS;
		public int toIndex()
		{
			// NONE matches no case and keeps -1, which getPmLevelDescription treats as out of
			// range.
			int result = -1;
			switch(this){
				case GREAT:
					result = 1;
					break;
				case GOOD:
					result = 2;
					break;
				case MILD:
					result = 3;
					break;
				case MODERATE:
					result = 4;
					break;
				case SEVERE:
					result = 5;
					break;
				case SERIOUS:
					result = 6;
					break;
			}
			return result;
		}

		public int toValue() {
			// NONE matches no case here either and yields -1.
			int result = -1;
			switch (this) {
				case GREAT:
					result = 35;
					break;
				case GOOD:
					result = 75;
					break;
				case MILD:
					result = 150;
					break;
				case MODERATE:
					result = 250;
					break;
				case SEVERE:
					result = 250;
					break;
				case SERIOUS:
					result = 250;
					break;
			}
			return result;
		}
	}

	/**
	 * Non-numeric or null text makes parseInt throw NumberFormatException, which maps to NONE
	 * instead of propagating.
	 */
	public static PM_LEVEL getPmLevelEnum(String numStr) {
		int num;
		try {
			num = Integer.parseInt(numStr);
		}catch (NumberFormatException e) {
			return PM_LEVEL.NONE;
		}
		return getPmLevelEnum(num);
	}
	/**
	 * Upper bounds are exclusive: 34 is GREAT and 35 is GOOD. Negative readings are NONE, and 250
	 * or more is SERIOUS.
	 */
	public static PM_LEVEL getPmLevelEnum(int num) {
		
		if (num < 0) {
			return PM_LEVEL.NONE;
		} else if (num < 35) {
			return PM_LEVEL.GREAT;
		} else if (num < 75) {
			return PM_LEVEL.GOOD;
		} else if (num < 115) {
			return PM_LEVEL.MILD;
		} else if (num < 150) {
			return PM_LEVEL.MODERATE;
		} else if (num < 250) {
			return PM_LEVEL.SEVERE;
		} else {
			return PM_LEVEL.SERIOUS;
		}
	}

	/**
	 * Unlike getPmLevelEnum, the upper bounds here are inclusive, so 35 is grade 1; negative input
	 * returns an empty string.
	 */
	public static String getGradeDesc(int iAqi) {
		String strGrade1 = "优";
		String strGrade2 = "良";
		String strGrade3 = "轻度污染";
		String strGrade4 = "中度污染";
		String strGrade5 = "重度污染";
		String strGrade6 = "严重污染";

		if (iAqi >= 0 && iAqi <= 35) {
			return strGrade1;
		} else if (iAqi > 35 && iAqi <= 75) {
			return strGrade2;
		} else if (iAqi > 75 && iAqi <= 115) {
			return strGrade3;
		} else if (iAqi > 115 && iAqi <= 150) {
			return strGrade4;
		} else if (iAqi > 150 && iAqi <= 250) {
			return strGrade5;
		} else if (iAqi > 250) {
			return strGrade6;
		} else {
			return "";
		}
	}
}
