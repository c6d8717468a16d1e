/*
 * Formats and parses dates with SimpleDateFormat. It turns a Date into a string with the default
 * or a caller's pattern, reformats compact yyyyMMddHHmmss strings, parses dash-separated strings
 * back to Date, and formats today shifted by a day count. Each method builds a new formatter per
 * call and shares only the public default pattern.
 */
package com.gartedex.streetlamp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Public and not final, so reassigning it changes what getDefaultstrDate returns for every
	 * caller.
	 */
	public static String defaultPattern="yyyy/MM/dd HH:mm:ss";
	
	/**
	 * 获取默认格式日期
	 */
	public static String getDefaultstrDate(Date date){

	     SimpleDateFormat formatter = new SimpleDateFormat (defaultPattern);
	     String dateDefaultString = formatter.format(date);

	     return dateDefaultString;
	}

	/**
	 * 自定义格式化日期
	 */
	public static String getSelfstrDate(Date date,String rule){

	     SimpleDateFormat formatter = new SimpleDateFormat (rule);
	     String dateSelfString = formatter.format(date);

	     return dateSelfString;
	}
	
	/*转换日期
	 * dateTime 待转换的日期，格式为 yyyyMMddHHmmss，例如：20070102123456
	 * datetimeformat 转换后的日期格式；例如  yyyy-MM-dd
	 * 为空或解析失败时返回空字符串
	 * */
	public static String transdateTogetSelfstrDate(String dateTime, String datetimeformat){

		try {
			// Null or empty input skips parsing and falls through to the empty string. Any
			// exception inside the try, such as a parse failure or a bad target pattern, is caught
			// and also yields an empty string.
			if(dateTime!=null&& dateTime.length()!=0){
				SimpleDateFormat format= new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = format.parse(dateTime);
				// For example, "20070102123456" parses to 2 Jan 2007 12:34:56, and the pattern
				// "yyyy-MM-dd" then gives "2007-01-02".
				SimpleDateFormat formatter = new SimpleDateFormat (datetimeformat);
				String dateDefaultString = formatter.format(date);
				return dateDefaultString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static Date StrToDate(String str){
		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date date = null;
		  try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		  
		  // Stays null when str does not match "yyyy-MM-dd HH:mm:ss", so callers must check for
		  // null.
		  return date;
		 }
	
	/**
	 * 获取相对今天偏移指定天数的日期
	 * 
	 * @param num 偏移天数
	 * @param pattern 日期格式
	 * @return 格式化后的日期
	 */
	public static String getOneDay(int num, String pattern) {
		Calendar c = Calendar.getInstance();
		// Adding to DATE rolls over months and years, and a negative num gives past days; -1 gives
		// yesterday at the current time of day.
		c.add(Calendar.DATE, num);
		Date date = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		String dateStr = formatter.format(date);

		return dateStr;
	}
}
