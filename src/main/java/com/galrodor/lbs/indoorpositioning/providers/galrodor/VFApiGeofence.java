/*
 * A geofence record whose public fields are filled directly by the provider, and whose isAvailable
 * decides whether it is active right now. The check runs through status, a start/stop date window,
 * day-of-week, day-of-month and month lists, and a daily time window. The cron strings and time
 * strings are parsed lazily by constructCron on the first isAvailable call, marked by daysofweek
 * being null; later changes to those strings are not parsed again.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

import com.galrodor.lbs.indoorpositioning.sdk.common.Geofence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class VFApiGeofence implements Geofence {
    public BigInteger id;
    public BigInteger locationid;

    @Override
    public String getEmbedUrl() {
        return embedUrl;
    }

    public String embedUrl = null;

    public List<BigInteger> wlanids = new ArrayList<>();

    public String cronDayOfMonth;
    public String cronDayOfWeek;
    public String cronMonth;

    @Override
    public BigInteger getID() {
        return id;
    }

    @Override
    public boolean isAvailable() {
        // Status 0 means disabled; any other value passes this step.
        if (status == 0) {
            return false;
        }
        Long currentTimeStamp = System.currentTimeMillis();
        // Both dates are epoch milliseconds and both bounds are inclusive.
        if (currentTimeStamp < startDate || currentTimeStamp > stopDate) {
            return false;
        }
        // The constructor leaves daysofweek null, so the first call parses the cron fields.
        if (daysofweek == null) {
            constructCron();
        }
        Calendar cal = Calendar.getInstance();
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // sunday == 1, saturday == 7
        // Calendar.MONTH counts from 0 for January, so the numbers in cronMonth are compared
        // against 0 to 11 as written.
        int month = cal.get(Calendar.MONTH);
        // An empty list comes from "*" and means any value matches.
        if (daysofweek.size() != 0 && daysofweek.contains(dayOfWeek) == false) {
                return false;
        }
        if (daysofmonth.size() != 0 && daysofmonth.contains(dayOfMonth) == false) {
            return false;
        }
        if (months.size() != 0 && months.contains(month) == false) {
            return false;
        }
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);
        // Both times of day are inclusive.
        int currentTime = currentHour * 60 + currentMinute;
        if (currentTime < startHour * 60 + startMinute || currentTime > stopHour * 60 + stopMinute) {
            return false;
        }
        return true;
    }

    /**
     * Each cron field is "*" or a comma-separated list of integers, such as "2,3,4"; a non-numeric
     * entry throws NumberFormatException, and a null cron field throws NullPointerException at
     * compareTo.
     */
    public void constructCron() {
        daysofweek = new ArrayList<>();
        daysofmonth = new ArrayList<>();
        months = new ArrayList<>();

        List<String> cronAttr;

        if (cronDayOfWeek.compareTo("*") != 0) {
            cronAttr = Arrays.asList(cronDayOfWeek.split(","));
            for (String x : cronAttr) {
                daysofweek.add(Integer.valueOf(x));
            }
        }
        if (cronDayOfMonth.compareTo("*") != 0) {
            cronAttr = Arrays.asList(cronDayOfMonth.split(","));
            for (String x : cronAttr) {
                daysofmonth.add(Integer.valueOf(x));
            }
        }
        if (cronMonth.compareTo("*") != 0) {
            cronAttr = Arrays.asList(cronMonth.split(","));
            for (String x : cronAttr) {
                months.add(Integer.valueOf(x));
            }
        }
        // A missing start time means midnight, 0 minutes into the day.
        if (startTime == null || startTime.compareTo("") == 0) {
            startHour = 0;
            startMinute = 0;
        } else {
            // Expects "HH:MM": "08:30" gives hour 8 and minute 30; a value without a colon throws
            // at get(1).
            cronAttr = Arrays.asList(startTime.split(":"));
            startHour = Integer.valueOf(cronAttr.get(0));
            startMinute = Integer.valueOf(cronAttr.get(1));
        }
        if (stopTime == null || stopTime.compareTo("") == 0) {
            // 24:59 gives 1499 minutes, above the largest minute of a day (1439), so the day has
            // no upper limit.
            stopHour = 24;
            stopMinute = 59;
        } else {
            cronAttr = Arrays.asList(stopTime.split(":"));
            stopHour = Integer.valueOf(cronAttr.get(0));
            stopMinute = Integer.valueOf(cronAttr.get(1));
        }
    }

    @Override
    public BigInteger getLocationID() {
        return locationid;
    }

    @Override
    public List<BigInteger> getWlanIDs() {
        return this.wlanids;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Dates are epoch milliseconds; times are "HH:MM" strings parsed by constructCron.
     */
    public long startDate, stopDate;
    public String startTime, stopTime;
    public int status;
    public String title;
    public List<Integer> daysofweek;
    public List<Integer> daysofmonth;
    public List<Integer> months;
    public VFApiGeofence() {
        daysofweek = null;
        daysofmonth = null;
        months = null;
    }
    /**
     * -1 until constructCron fills them.
     */
    int startHour = -1;
    int startMinute = -1;
    int stopHour = -1;
    int stopMinute = -1;
}
