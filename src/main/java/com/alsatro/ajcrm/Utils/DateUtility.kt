/*
 * Converts date and time strings between fixed text patterns and computes offsets from the current
 * moment. Every function sits in the companion object and builds new SimpleDateFormat instances on
 * each call, so no formatter is shared between calls or threads. Most functions parse their input
 * with SERVER_DATE_FORMATE and then format the result with a caller-supplied or fixed pattern. No
 * time zone is set anywhere, so parsing and formatting use the device default zone. Input that
 * does not match the expected pattern makes parse throw ParseException, so the `!!` after parse is
 * never reached with null.
 */
package com.alsatro.ajcrm.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class DateUtility {
    companion object {
        const val  SERVER_DATE_FORMATE = "yyyy-MM-dd'T'HH:mm:ss"
        const val  STARTED_TIME_FORMATE = "hh:mm a"
        const val  CURRENT_DATE = "yyyy/MM/dd"
        const val  CURRENT_TIME = "hh:mm:ss"
        const val  CURRENT_DATE_TIME_FORMATE = "yyyy-MM-dd hh:mm a"
        const val SERVICE_DATE_FORMATE = "d MMM, hh:mm a"
        const val  REQUET_DATE = "dd-MMM-yyyy"
        const val  TIME_24 = "kk:mm"
        const val  SAVE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val  REQUEST_MONTH = "MMM"
        const val  DETAIL_DATE = "d MMM, yy"
        const val  DETAIL_TIME = "HH:mm"

        /**
         * Parses with the default locale, so month or day names in the output follow the device
         * language.
         */
        fun getDateGmt(date: String, formate: String): String {
            val utcDF = SimpleDateFormat(SERVER_DATE_FORMATE, Locale.getDefault())
            val date = utcDF.parse(date)
            val sdf = SimpleDateFormat(formate, Locale.getDefault())
            return sdf.format(date!!)
        }

        /**
         * Produces the same result as getDateGmt for the same arguments.
         */
        fun getDateWithFormat(date: String, format: String): String {
            val utcDF = SimpleDateFormat(SERVER_DATE_FORMATE, Locale.getDefault())
            val date = utcDF.parse(date)
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            return sdf.format(date!!)
        }

        /**
         * Measures from today's local midnight, and toDays truncates toward zero. For example,
         * tomorrow at 10:00 is 34 hours ahead and gives 1. Yesterday at 10:00 is 14 hours behind
         * and gives 0.
         */
        fun getDays(date: String): Int {
            val utcDF = SimpleDateFormat(SERVER_DATE_FORMATE, Locale.getDefault())
            val date = utcDF.parse(date)
            val c1 = Calendar.getInstance() // today
            c1[Calendar.HOUR_OF_DAY] = 0
            c1[Calendar.MINUTE] = 0
            c1[Calendar.SECOND] = 0
            c1[Calendar.MILLISECOND] = 0
            val difference: Long = date!!.time - c1.timeInMillis
            return TimeUnit.MILLISECONDS.toDays(difference).toInt()
        }

        /**
         * The result is negative for past times and truncated toward zero, so 90 seconds ahead
         * gives 1.
         */
        fun getMinutes(date: String): Int {
            val utcDF = SimpleDateFormat(SERVER_DATE_FORMATE, Locale.getDefault())
            val date = utcDF.parse(date)
            val difference: Long = date!!.time - Calendar.getInstance().timeInMillis
            return TimeUnit.MILLISECONDS.toMinutes(difference).toInt()
        }

    /**
     * Locale.US keeps month and AM/PM text in English whatever the device language is.
     */
    fun getStartDate(date: String,formate: String): String {
        val utcDF = SimpleDateFormat(SERVER_DATE_FORMATE, Locale.US)
        val date = utcDF.parse(date)
        val sdf = SimpleDateFormat(formate, Locale.US)
        return sdf.format(date!!)
    }

    fun getCurrentDate(formate: String): String {
        val c: Calendar = Calendar.getInstance()
        val date = c.time
        val sdf = SimpleDateFormat(formate , Locale.US)
        val formattedDate: String = sdf.format(date)
        return formattedDate
    }
    /**
     * Adds 45 minutes and then rounds up to the next half-hour boundary. For example, 10:05
     * becomes 10:50 and then 11:00, while 10:40 becomes 11:25 and then 11:30. A minute of exactly
     * 30 moves to the next hour, and seconds are kept.
     */
    fun getCurrentTime(formate:String):String{
        val c = Calendar.getInstance()
        c.add(Calendar.MINUTE, 45)
        if (c[Calendar.MINUTE] < 30) {
            val min: Int = 30 - c[Calendar.MINUTE]
            c.add(Calendar.MINUTE, min)
        } else if (c[Calendar.MINUTE] >= 30) {
            val min: Int = 60 - c[Calendar.MINUTE]
            c.add(Calendar.MINUTE, min)
        }
        val formattedTime = SimpleDateFormat(formate,Locale.US).format(c.time)
        return formattedTime
    }

    /**
     * The input pattern is fixed, so the caller chooses only the output pattern.
     */
    fun getScheduleDate(scheduleDate: String, outputPattern: String): String {
        val input = SimpleDateFormat("MM/dd/yyyy",Locale.US )
        val output = SimpleDateFormat(outputPattern,Locale.US)
        val date = input.parse(scheduleDate)

        return output.format(date!!)
    }

    /**
     * The input uses 12-hour time with an AM/PM marker.
     */
    fun getScheduledTime(scheduleTime: String, formate: String): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd hh:mm a",Locale.US)
        val dt = sdf.parse(scheduleTime)
        val time: String
        val sd_new = SimpleDateFormat(formate,Locale.US)
        time = sd_new.format(dt!!)
        return time
    }

    /**
     * Formats as dd-MMM-yyyy and keeps the text before the first hyphen, so a fifth day of the
     * month gives "05".
     */
    fun getDay(date: String): String {
        val simpleDateFormat =
            SimpleDateFormat(SERVER_DATE_FORMATE,Locale.US)
        val date = simpleDateFormat.parse(date)
        val newDateFormat = SimpleDateFormat(REQUET_DATE,Locale.US)
        val newDate = newDateFormat.format(date!!)
        return newDate.split("-".toRegex()).toTypedArray()[0]
    }

    /**
     * Returns the two parts after the day, which are the English short month and the year joined
     * by a hyphen.
     */
    fun getMontYear(date: String): String {
        val simpleDateFormat =
            SimpleDateFormat(SERVER_DATE_FORMATE,Locale.US)
        val date = simpleDateFormat.parse(date)
        val newDateFormat = SimpleDateFormat(REQUET_DATE,Locale.US)
        val newDate = newDateFormat.format(date!!)
        val dateSplited = newDate.split("-".toRegex()).toTypedArray()
        return dateSplited[1] + "-" + dateSplited[2]
    }

    /**
     * Returns only the English short month name, such as "Mar".
     */
    fun getMont(date: String): String {
        val simpleDateFormat = SimpleDateFormat(SERVER_DATE_FORMATE,Locale.US)
        val date = simpleDateFormat.parse(date)
        val newDateFormat = SimpleDateFormat(REQUEST_MONTH,Locale.US)
        return newDateFormat.format(date!!)
    }
    }}
