/*
 * Time helpers built on the device clock and default time zone: the current date, time, hour and
 * minute as strings or ints, a Monday-first weekday number, minutes since midnight from an "H:mm"
 * string, and an inclusive window test that handles ranges crossing midnight. The services feed
 * GetTime through GetTotalMinFromString into isBetween2Time to decide whether now falls inside a
 * configured window.
 */
package com.mirivia.flashoncall;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//取得年月日
public class DateInfo {
	/**
	 * Shared by every formatting method and reassigned on each call, so it holds only the last
	 * pattern used.
	 */
	SimpleDateFormat formatter ;
	Date curDateTime;
	/* Function:GetWeek
	 * 取得星期(週一為第一天:diff)
	 * @see GetDate
	 * @see GetWeek(String)
	 */
	public int GetWeek()
	{
		return GetWeek(GetDate());
	}
	/* Function:GetDate
	 * 取得日期
	 * return yyyy-MM-dd
	 */
	public String GetDate() {  
		formatter = new SimpleDateFormat ("yyyy-MM-dd");    
		curDateTime = new Date(System.currentTimeMillis());
		return formatter.format(curDateTime);     
	}  
	/* Function:GetTotalMin
	 * 總計分鐘
	 * @param hour ,minute
	 */
	public int GetTotalMin(final int hour, final int minute)
	{
		return (hour*60)+minute;
	}
	/*Function:GetTime
	 *取得時間
	 *return HH:mm
	 */
	public String GetTime() {  
		formatter = new SimpleDateFormat ("HH:mm");    
		curDateTime = new Date(System.currentTimeMillis());
		return formatter.format(curDateTime);     
	}  
	/*Function:GetHour
	 *取得小時
	 *return HH
	 */
	public int GetHour()
	{
		formatter = new SimpleDateFormat ("HH");    
		curDateTime = new Date(System.currentTimeMillis());
		return Integer.parseInt(formatter.format(curDateTime));  
	}
	/*Function:GetMin
	 *取得分鐘
	 *return mm
	 */
	public int GetMin()
	{
		formatter = new SimpleDateFormat ("mm");    
		curDateTime = new Date(System.currentTimeMillis());
		return Integer.parseInt(formatter.format(curDateTime));
	}
	/*Function:GetTotalMinFromString
	 *取得自午夜12:00至今的總分鐘
	 *param datetime ex 1:59
	 */
	public int GetTotalMinFromString(final String datetime)
	{
		// Any failure, such as "abc" or "5" with no minute part, leaves 0, even when the hour
		// parsed; "1:59" gives 1*60 + 59 = 119.
		int TotalMin = 0;
		//資料不合法
		final String[] Parts = datetime.split(":");
		try {  
			final int Hour = Integer.parseInt(Parts[0]);
			final int Min = Integer.parseInt(Parts[1]);
			
			TotalMin = (Hour*60)+Min;
		} catch (Exception e) {
		}
		return TotalMin;
	}
	/*function:isBetween2Time
	 *判斷目前分鐘是否介於 兩者之間
	 * param (CurrentTime , StartTime , EndTime)
	 * return 
	 * 	true 
	 * 	false 
	 */
	public boolean isBetween2Time(int CurrentTime , int StartTime , int EndTime)
	{
		boolean Result=false;
		
		// Start before end is a same-day window, inclusive at both ends. Start after end wraps
		// midnight: 1320 (22:00) to 360 (06:00) accepts 30 (00:30) because 30 <= 360. Equal bounds
		// accept only that one minute.
		if(StartTime < EndTime)
		{
			if((CurrentTime >= StartTime) && (CurrentTime <= EndTime))
			   Result = true;
		}
		else if(StartTime > EndTime)
		{
			if((CurrentTime >= StartTime) || (CurrentTime <= EndTime))
			   Result = true;
		}
		else if(StartTime == EndTime)
		{
			if(StartTime == CurrentTime)
			   Result = true;
		}
		return Result;
	}
	/* private method , not public*/
	/*function:
	 * return 1(MON) ~ 7(SUN)
	 */
	private int GetWeek(String pTime) {  
		int Week = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		final Calendar c = Calendar.getInstance();       
		try {  
			c.setTime(format.parse(pTime));  
		} catch (Exception e) {  }       

		// DAY_OF_WEEK is always one of the seven constants, so the result is 1 to 7. A failed
		// parse leaves the calendar at the current time.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)  
			Week = 7;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)  
			Week = 1;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)  
			Week = 2;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)  
			Week = 3;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)  
			Week = 4;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)  
			Week = 5;  
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)  
			Week = 6;  
		return Week;  
	}  
}
