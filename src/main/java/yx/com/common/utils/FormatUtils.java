/*
 * Formats numbers, dates and a currency symbol as strings, and parses date text into a Calendar or
 * epoch milliseconds. Each call creates its own DecimalFormat or SimpleDateFormat, so no formatter
 * is shared between calls. The currency symbol depends on the language code saved under
 * "cur_language", the same key LanguageSwitcher writes.
 */
package yx.com.common.utils;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {
	/**
	 * 格式化float两位小数
	 * 
	 * @param value
	 * @return
	 */
	public static String formatFloat(float value) {
		// Always two decimals and a leading zero, so 0.5f gives "0.50". DecimalFormat rounds
		// half-even by default and uses the default locale's separators.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}

	/**
	 * 
	 * @param value
	 * @param decimalPlaces
	 *            保留小数点
	 * @return
	 */
	public static String formatFloat(float value, int decimalPlaces) {
		// Builds the pattern: decimalPlaces 3 gives "0.000", while zero or a negative value keeps
		// "0" and rounds to a whole number.
		String gs="0";
		if(decimalPlaces>0){
			gs="0.";
			for(int i=0;i<decimalPlaces;i++){
				gs+="0";
			}
			
		}
		DecimalFormat df = new DecimalFormat(gs);
		return df.format(value);
	}

	public static String getMoneySymbol() {
		// Only "en" and "my" map to "$"; any other saved code, such as "zh", gets "￥". The
		// comparison is case-sensitive.
		String curLanguage = PreferenceUtil.getString("cur_language", "en");
		if (curLanguage.equals("en") || curLanguage.equals("my")) {
			return "$";
		}
		return "￥";
	}

	public static String formatDate(Calendar cal, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}

	public static Calendar toCalendar(String str, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = null;
		// Stays null when parsing fails, because the exception is only logged, so callers must
		// check the result for null.
		Calendar cal = null;
		try {
			d = sdf.parse(str);
			cal = Calendar.getInstance();
			cal.setTime(d);
		} catch (Exception e) {
			Log.i("formatUtils", "string 转成 date 失败!");
		}
		return cal;
	}

	public static long dateToStamp(String s) throws ParseException {
		long res = 0;
		// Input must match yyyy-MM-dd HH:mm and is read in the default time zone. Text that cannot
		// be parsed throws ParseException to the caller.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = format.parse(s);
		res = date.getTime();
		return res;
	}

	/**
	 * 格式化date to 周
	 * 
	 * @param now
	 * @return
	 */
	public static String formatDateToWeeken(Calendar now) {

		String res = "";
		// Calendar months start at 0, hence the +1. The output has no zero padding, so the 7th of
		// March on a Tuesday gives "3-7 Tues".
		res = now.get(Calendar.MONTH) + 1 + "-";
		int m_day = now.get(Calendar.DATE);
		res += m_day;
		int w_day = now.get(Calendar.DAY_OF_WEEK);

		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
		switch (w_day) {
		case 1:
			res += " Sun";
			break;
		case 2:
			res += " Mon";
			break;
		case 3:
			res += " Tues";
			break;
		case 4:
			res += " Wed";
			break;
		case 5:
			res += " Thur";
			break;
		case 6:
			res += " Fri";
			break;
		case 7:
			res += " Sat";
			break;
		default:
			break;
		}

		return res;
	}
}
