/*
 * Converts between date strings, Date and Calendar and measures gaps between times, using the
 * default time zone and locale. Each method that formats or parses builds a new SimpleDateFormat
 * for that call, so no formatter is shared between threads. Parsing signals failure by returning
 * null after printing the stack trace. The callers of a parse pass that null on, or fall back to
 * -1 or a fixed label.
 */
package yx.com.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	private final static int TIME_HOURSES              = 24;
	private final static int TIME_MILLISECONDS          = 1000;
	private final static int TIME_NUMBERS          = 60;

	//返回过去到现在度多长事件
	public static String getDiffTime(String date){
		// This overload parses with the seconds pattern, so a string without seconds fails to
		// parse and yields the fixed long-ago label.
		Date da = getDateFromStr(date);
		if (da != null){
			return getDiffTime(da.getTime());
		}
		return "很久很久以前";
	}
	
	public static String getCurTimeToSecond(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}

	public static String getCurTimeToMinute(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}

	public static String getNextMonthToMinute(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The l suffix makes the last multiply long: 30*24*3600 is 2,592,000 as an int, and
		// multiplying by 1000 gives 2,592,000,000, which is above the int maximum.
		Date curDate = new Date(System.currentTimeMillis()+30*24*3600*1000l);//当前时间加30天
		return formatter.format(curDate);
	}

	public static String getDiffTime(long time){
		// Math.abs makes future times count the same as past ones, so a time 2 hours ahead also
		// gives 2小时前.
		long diffTime = Math.abs((new Date()).getTime() - time);
		
		String diffInfo = "";   
		if (diffTime < 60 * TIME_MILLISECONDS){
			diffInfo = "刚刚";
		}else if (diffTime < 60 * TIME_MILLISECONDS * TIME_NUMBERS){
			// Under an hour, the minute count picks a bucket: 10 minutes gives 一刻钟前, 20 gives 半小时前
			// and 45 gives 1小时前.
			int diffMin = (int)(diffTime/TIME_MILLISECONDS/TIME_NUMBERS);
			if (diffMin < 15){
				diffInfo = "一刻钟前";
			}else if (diffMin < 30){
				diffInfo = "半小时前";
			}else {
				diffInfo = "1小时前";
			}
		}else if (diffTime < 60 * TIME_MILLISECONDS * TIME_NUMBERS * TIME_HOURSES ){
			// Division truncates, so 150 minutes gives 2小时前.
			diffInfo = (int)(diffTime/TIME_MILLISECONDS/TIME_NUMBERS/TIME_NUMBERS) + "小时前";
		}else if ((diffTime < 60 * TIME_MILLISECONDS * TIME_NUMBERS * TIME_HOURSES * 7)){
			diffInfo = (int)(diffTime/TIME_MILLISECONDS/TIME_NUMBERS/TIME_NUMBERS/TIME_HOURSES) + "天前";
		}else if (diffTime < 60 * TIME_MILLISECONDS * TIME_NUMBERS * TIME_HOURSES * 7 *3){
			// 10 days falls in this branch and gives 1周前, and 20 days gives 2周前. The three-week
			// limit is 1,814,400,000 ms, computed in int and just under the int maximum.
			diffInfo = (int)(diffTime/TIME_MILLISECONDS/TIME_NUMBERS/TIME_NUMBERS/TIME_HOURSES/7) + "周前";
		}else {
			diffInfo = "很久很久以前";
		}
		
		return diffInfo;
	}
	//返回time1到现在有多少天
	public static int getIntervalDaysToNow(Date time1){
		if (time1 == null) return -1;
		// Returns time1 minus now, so future dates are positive. Truncation toward zero makes 36
		// hours ahead give 1 and 36 hours ago give -1.
		return (int)((time1.getTime() - System.currentTimeMillis())/(long)(24 * 3600 * 1000));
	}
	//返回end到start有多少天
	public static int getIntervalDays(String start, String end){
		if (start == null || end == null) return -1;
		Date da1 = getDateFromStr(start);
		Date da2 = getDateFromStr(end);
		if (da1 == null || da2 == null) return -1;
		// Returns start minus end, so the result is positive when start is later; if either string
		// fails to parse, the result is -1.
		return (int)((da1.getTime() - da2.getTime())/(long)(24 * 3600 * 1000));
	}
	//返回time1到time2有多少天
	public static int getIntervalDays(Date time1, Date time2){
		if (time1 == null || time2 == null) return -1;
		// The order here is the reverse of the String overload: time2 minus time1, positive when
		// time2 is later.
		return (int)((time2.getTime() - time1.getTime())/(long)(24 * 3600 * 1000));
	}
	public static int getIntervalHours(Date time1, Date time2){
		if (time1 == null || time2 == null) return -1;
		return (int)((time2.getTime() - time1.getTime())/(long)(3600 * 1000));
	}

	public static String CalendarToStrMinute(Calendar calendar){
		return CalendarToStrByFormat(calendar,"yyyy-MM-dd HH:mm");
	}

	public static String CalendarToStr(Calendar calendar){
		return CalendarToStrByFormat(calendar,"yyyy-MM-dd HH:mm:ss");
	}

	public static String CalendarToStrByFormat(Calendar calendar,String fmt){
		Date date = calendar.getTime();
		return dateToStrByFormat(date,fmt);
	}

	public static String dateToStrMinute(Date date){
		return dateToStrByFormat(date,"yyyy-MM-dd HH:mm");
	}

	public static String dateToStr(Date date){
		return dateToStrByFormat(date,"yyyy-MM-dd HH:mm:ss");
	}

	public static String dateToStrByFormat(Date date,String fmt){

		SimpleDateFormat formatter = new SimpleDateFormat(fmt);

		return formatter.format(date);
	}


	public static Date getDateFromStrMinute(String datestr)
	{
		return getDateFromStr(datestr,"yyyy-MM-dd HH:mm");
	}

	public static Calendar getCalendarFromStrMinute(String datestr)
	{
		Calendar calendar = Calendar.getInstance();

		Date date = getDateFromStrMinute(datestr);

		if (date != null){
			calendar.setTime(date);
			return calendar;
		}
		return null;

	}

	public static Date getDateFromStr(String datestr)
	{
		return getDateFromStr(datestr,"yyyy-MM-dd HH:mm:ss");
	}

	public static Calendar getCalendarFromStr(String datestr)
	{
		Calendar calendar = Calendar.getInstance();

		Date date = getDateFromStr(datestr);

		if (date != null){
			calendar.setTime(date);
			return calendar;
		}
		return null;

	}

	public static Calendar getCalendarFromStr(String datestr,String format)
	{
		Calendar calendar = Calendar.getInstance();

		Date date = getDateFromStr(datestr,format);

		if (date != null){
			calendar.setTime(date);
			return calendar;
		}
		return null;

	}


	public static Date getDateFromStr(String datestr,String format)
	{
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields such as a 13th month
			// roll over instead of throwing. Only text that does not fit the pattern raises
			// ParseException, which becomes a null return.
			date = formatter.parse(datestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
