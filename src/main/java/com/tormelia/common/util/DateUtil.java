/*
 * Parses, formats and compares dates, and renders them as short Chinese relative labels. A shared
 * static array of SimpleDateFormat objects is tried in order by parseDate and reused by
 * formatDate, inside a lock on that array because those formatters keep mutable state. toDate adds
 * Date and Long input on top of parseDate, and getAge and addDays go through it, while the
 * friendly and time-ago methods read the current clock. Everything uses the default time zone
 * except daysBetween, which parses in UTC.
 */
package com.tormelia.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Util for Date methods.
 */
public class DateUtil
{
    /**
     * Order matters: parse reads only a prefix, so the date-and-time patterns must come before
     * yyyy-MM-dd or the time would be dropped from strings that carry one; formatDate also depends
     * on index 2 being yyyy-MM-dd.
     */
    private final static DateFormat[] formats = {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
        new SimpleDateFormat("yyyy-MM-dd"),
        strictFormat("yyyy/MM/dd"),
        new SimpleDateFormat("dd/MM/yyyy")
    };

    /**
     * Non-lenient parsing rejects out-of-range fields, such as a month of 13, instead of rolling
     * them into the next year.
     */
    private static DateFormat strictFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f;
    }
    
    public static Date toDate(Object obj) {
        return toDate(obj, null);
    }
    
    public static Date toDate(Object obj, Date def) {
        if (obj != null)
        {
            // A Date is returned as the same instance and a Long is read as epoch milliseconds;
            // other objects go through toString and parseDate.
            if (obj instanceof Date)
            {
                return (Date) obj;
            }
            try
            {
                if (obj instanceof Long)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis((Long) obj);
                    return calendar.getTime();
                }
                // parseDate signals failure with null, not an exception, so an unparseable string
                // returns null here rather than def; def covers only null input and thrown
                // exceptions.
                return parseDate(obj.toString());
            }
            catch (Exception e) { }
        }
        return def;
    }
    
    public static Date parseDate(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        synchronized (formats) {
            for (DateFormat formater : formats) {
                try {
                    // The first format that parses wins; each failure is swallowed and the next
                    // format tried, and null means none matched.
                    return formater.parse(str);
                }
                catch (Exception e) { }
            }
        }
        return null;
    }

    public static Date parseDate(String str, String patterns) {
        if ((str == null) || "".equals(str)) {
            return null;
        }
        try { 
            // A new lenient formatter per call; an invalid pattern throws
            // IllegalArgumentException, which is caught and gives null.
            return new SimpleDateFormat(patterns).parse(str);
        }
        catch (Exception e) { }
        return null;
    }
    
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (formats) {
            return formats[2].format(date);
        }
    }

    public static String formatDate(Date date, String pattern) {
        try {
            // A null date or an invalid pattern throws here and falls back to formatDate(date),
            // which returns null for null and yyyy-MM-dd otherwise.
            return new SimpleDateFormat(pattern).format(date);
        } catch (Exception ignore) { }
        return formatDate(date);
    }
    
    /**
     * 按interval 以天为单位，舍弃小时，以天为时间单位计算向上时间间隔
     */
    public static Date alignToInterval(Date date, int interval) {

        Calendar calendar = Calendar.getInstance();

        if (date != null)
            calendar.setTime(date);

        // Moves forward to the next day of the year that is a multiple of interval, at least one
        // day ahead, at midnight. Example with interval 7: day 10 leaves remainder 3 and adds 4,
        // giving day 14; day 14 leaves 0 and adds a full 7. A null date starts from now, and
        // interval 0 throws ArithmeticException.
        int iDays = calendar.get(Calendar.DAY_OF_YEAR);

        iDays = iDays % interval;

        calendar.add(Calendar.DAY_OF_YEAR, interval - iDays);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /***
     * 按 format 友好显示日期:
     * 1=> 相对时间, 如 20 分钟前
     * 2=> MM-dd HH:mm, 非当年显示 yyyy-MM-dd HH:mm
     * 3=> MM-dd, 非当年显示 yyyy-MM-dd
     * 4=> 刚刚, N秒前, N分钟前, 今天, 昨天, 前天, 其余 MM-dd
     * 5=> 同 4, 其余 MM-dd HH:mm
     * 其他 => 作为日期格式使用
     * date 为 null 时返回空串
     */
    public static String formatFriendly(Date date, String format) {
        String friendlyDate = "";

        if (date == null) {
            return friendlyDate;
        }

        if ("1".equals(format)) {
            friendlyDate = formatTimeAgo(date);
        } else if ("2".equals(format)) {
            Calendar calNow = Calendar.getInstance();
            int currentYear = calNow.get(Calendar.YEAR);
            calNow.setTime(date);
            if (calNow.get(Calendar.YEAR) == currentYear) {
                friendlyDate = formatDate(date, "MM-dd HH:mm");
            } else
                friendlyDate = formatDate(date, "yyyy-MM-dd HH:mm");
        } else if ("3".equals(format)) {
            Calendar calNow = Calendar.getInstance();
            int currentYear = calNow.get(Calendar.YEAR);
            calNow.setTime(date);
            if (calNow.get(Calendar.YEAR) == currentYear) {
                friendlyDate = formatDate(date, "MM-dd");
            } else
                friendlyDate = formatDate(date, "yyyy-MM-dd");
        } else if ("4".equals(format) || "5".equals(format)) {

            // 4=> 日期格式 刚刚, 分钟前, 今天, 昨天, 前天, MM-dd
            // 5=> 日期格式 刚刚, 分钟前, 今天, 昨天, 前天, MM-dd HH:mm

            Calendar calDate = Calendar.getInstance();
            calDate.setTime(date);

            Calendar calNow = Calendar.getInstance();

            // Codes 4 and 5 compare calendar fields, not elapsed time, so relative words appear
            // only within the current year and month; a date on the last day of last month, seen
            // on the 1st, falls to MM-dd.
            if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)) {
                if (calDate.get(Calendar.MONTH) == calNow.get(Calendar.MONTH)) {
                    int iBeforeDays = calDate.get(Calendar.DAY_OF_MONTH);
                    int iDays = calNow.get(Calendar.DAY_OF_MONTH) - iBeforeDays;

                    if (iDays == 0) {
                        // Within the same hour, minutes are compared. Example at now 10:15:40: a
                        // date at 10:15:10 gives 30秒前, 10:05 gives 10分钟前, and 09:55 lies in
                        // another hour and gives 今天9:55. A date later in the current minute gives
                        // 刚刚, and one later in the hour falls through to 今天.
                        if (calDate.get(Calendar.HOUR_OF_DAY) == calNow
                                .get(Calendar.HOUR_OF_DAY)) {// hour

                            int iBeforeMinutes = calDate.get(Calendar.MINUTE);
                            int iMinutes = calNow.get(Calendar.MINUTE)
                                    - iBeforeMinutes;
                            if (iMinutes == 0) {// a minutes
                                int iBeforeSeconds = calDate
                                        .get(Calendar.SECOND);
                                int iSeconds = calNow.get(Calendar.SECOND)
                                        - iBeforeSeconds;
                                return iSeconds <= 0 ? "刚刚" : String.format(
                                        "%s秒前", iSeconds);
                            } else if (iMinutes > 0) {
                                return String.format("%s分钟前", iMinutes);
                            }
                        }

                        return "今天" + formatDate(date, "H:mm");
                    } else if (iDays == 1)
                        return "昨天" + formatDate(date, "H:mm");
                    else if (iDays == 2) {
                        return "前天" + formatDate(date, "H:mm");
                    }
                }

                // Reached for future days of this month, days three or more back, or another month
                // of this year.
                if ("5".equals(format))
                    return formatDate(date, "MM-dd HH:mm");
                return formatDate(date, "MM-dd");
            }

            // Dates in other years also drop the year here, unlike codes 2 and 3.
            if ("5".equals(format))
                return formatDate(date, "MM-dd HH:mm");

            return formatDate(date, "MM-dd");
        } else
            friendlyDate = formatDate(date, format);

        return friendlyDate;

    }
    

    /**
     * 根据时间显示事件前的描述:
     *
     * Jan 18 1:30:57 PM,则显示20分钟前等
     */
    public static String formatTimeAgo(Date date) {

        Calendar now = Calendar.getInstance();

        long your_time = date.getTime();
        long now_time = now.getTimeInMillis();
        // Elapsed seconds, truncated. Example: 5400 s gives minute 90 and hour 1, so 1小时前. A date
        // in the future makes the counts zero or negative.
        long diff = (now_time - your_time) / 1000;//秒

        int minute = (int) diff / 60;//分钟
        int hour = (int) diff / 3600;//小时
        int day = hour / 24;//天

        if (day == 0) {//当天

            if (hour > 0) //大于1小时
                return String.format("%s小时前", hour);
            if (minute > 0)
                return String.format("%s 分钟前", minute);
            return String.format("%s 秒前", diff);
        } else {//大于1天，统计天，周，月

            if (day > 0 && day < 7)
                return String.format("%s 天前", day);

            // Days 7 to 30 are shown as whole weeks, so 20 days prints 2 周前; from 31 days on,
            // whole months, so 45 days prints 1 月前.
            if (day >= 7 && day <= 30)
                return String.format("%s 周前", (day / 7));

            return String.format("%s 月前", (day / 30));

        }
    }
    
      
    /**
     * 取得年龄
     * @param birthDate 格式 yyyy-MM-dd
     *
     */
    public static int getAge(String birthDate) { 
        if(birthDate==null || "".equals(birthDate) ) {
           return 0;
        }
        
        Date birth = DateUtil.toDate(birthDate);
        if( birth == null ) {
           return 0; 
        }
        
        Calendar scalendar = Calendar.getInstance();
        // A birth date in the future gives 0, as do empty or unparseable input above.
        if (scalendar.getTime().before(birth)) { 
            return 0; 
        } 
        int syear = scalendar.get(Calendar.YEAR); 
        int smonth = scalendar.get(Calendar.MONTH) + 1; 
        int sday = scalendar.get(Calendar.DAY_OF_MONTH); 
        
        scalendar.setTime(birth); 
        int eyear = scalendar.get(Calendar.YEAR); 
        int emonth = scalendar.get(Calendar.MONTH) + 1;
        int eday = scalendar.get(Calendar.DAY_OF_MONTH); 
        
        // Subtract a year when this year's birthday is still ahead. Example: today month 3 day 10
        // and birth month 3 day 12 give one less than the year difference.
        int age = syear - eyear; 
        if (smonth <= emonth) { 
            if (smonth == emonth) {
                if (sday < eday) { 
                    age--; 
                }
            }else{ 
                age--; 
            } 
        } 
        // Under one full year is reported as 1, so only the guard cases above return 0.
        return age == 0 ? 1 : age; 
    }
    
    public static String addDays(String birthDate, int days ) {
        if (birthDate == null || "".equals(birthDate))
            return "";

        // An unparseable string leaves the calendar at the current time, so the days are then
        // added to today.
        Date date = DateUtil.toDate(birthDate);
        
        Calendar calendar = Calendar.getInstance(); 
        
        if( date!=null )
            calendar.setTime(date); 
        
        calendar.add(Calendar.DATE, days);
        
        return DateUtil.formatDate(calendar.getTime(),"yyyy-MM-dd");
    }
    
    
    /**
     * 计算两个日期天数差
     * @param strDate1 yyyy-MM-dd
     * @param strDate2 yyyy-MM-dd
     * */
    public static long daysBetween(String strDate1,String strDate2){
        long iDiffDays=0;
        
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // UTC midnights are exactly 24 hours apart, so daylight-saving shifts cannot change the
        // count; the absolute difference makes argument order irrelevant, and a parse failure
        // returns 0.
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date1 = sdf1.parse(strDate1);
            Date date2 = sdf1.parse(strDate2);
            
            long l = date1.getTime();
            long l2 = date2.getTime();
            
            iDiffDays = Math.abs(l2 - l) / 1000 / 60 / 60 / 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return iDiffDays;
    }
    
    /**
     * 返回两个日期之间的日期
     * @param lDate 开始日期, 不包含在结果中
     * @param hDate 结束日期
     * @param dataFormat 例如 "yyyy-MM-dd"
     */
    public static List<String> listDatesBetween(Date lDate, Date hDate, String dataFormat){
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        List<String> rtList = new ArrayList<>();
        try{
            Calendar bef = Calendar.getInstance();
            bef.setTime(lDate);
            System.out.println(sdf.format(bef.getTime()));
            // The loop stops once a formatted day equals hDate's formatted text or passes hDate;
            // any exception, such as from a null date, is printed and the list built so far
            // returned.
            String lastDay = sdf.format(hDate);
            // The do-while adds at least one date even when hDate is not after lDate. Example:
            // lDate on day 1 and hDate on day 3 yield day 2 and day 3, whatever their times of day.
            do {
                bef.add(Calendar.DATE, 1);
                rtList.add(sdf.format(bef.getTime()));
            } while(bef.getTime().before(hDate) && !sdf.format(bef.getTime()).equals(lastDay));

        } catch (Exception e) {e.printStackTrace(); }

        return rtList;
    }
}
