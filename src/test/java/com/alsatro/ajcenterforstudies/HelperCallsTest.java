/*
 * Calls helper code from other libraries through Java, the way app code calls it: date formatting
 * and parsing, file caching, typeface override, animator builders and number extensions.
 * Robolectric supplies the Context, the main looper that runs animations, and the screen density.
 * The date checks fix Locale.US and then try two time zones, and restore both defaults in finally
 * because the rest of the JVM shares them.
 */
package com.alsatro.ajcenterforstudies;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;

import com.alsatro.ajcrm.Utils.DateUtility;
import com.alsatro.ajcrm.Utils.FileUtility;
import com.ralmefen.boneslibrary.extensions.AnimatorExtensionsKt;
import com.ralmefen.boneslibrary.extensions.NumberExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import GarraRen.Utils.TypefaceUtil;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The helper calls on real input, from Java as callers would use them. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {
    /**
     * This pattern writes dates in the server text form that the date helpers parse, with no zone
     * and no milliseconds.
     */
    static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss";

    @Test
    public void dateAndFileUtilities() throws Exception {
        Locale savedLocale = Locale.getDefault();
        TimeZone savedZone = TimeZone.getDefault();
        try {
            // Locale.US makes month names and the AM/PM marker come out as "Mar" and "PM".
            Locale.setDefault(Locale.US);
            // From Java, the Kotlin companion object is reached through its Companion field.
            DateUtility.Companion d = DateUtility.Companion;
            String t = "2022-03-05T14:07:09";
            assertEquals("05 Mar 2022 14:07", d.getDateGmt(t, "dd MMM yyyy HH:mm"));
            assertEquals("5 Mar, 02:07 PM", d.getDateWithFormat(t, DateUtility.SERVICE_DATE_FORMATE));
            assertEquals("02:07 PM", d.getStartDate(t, DateUtility.STARTED_TIME_FORMATE));
            assertEquals("05 Mar 2022", d.getScheduleDate("03/05/2022", "dd MMM yyyy"));
            // The 12-hour "02:07 PM" comes back as "14:07" in the 24-hour form.
            assertEquals("14:07", d.getScheduledTime("2022/03/05 02:07 PM", DateUtility.TIME_24));
            assertEquals("05", d.getDay(t));
            assertEquals("Mar-2022", d.getMontYear(t));
            assertEquals("Mar", d.getMont(t));
            assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()), d.getCurrentDate(DateUtility.CURRENT_DATE));

            SimpleDateFormat server = new SimpleDateFormat(SERVER, Locale.US);
            // This is local midnight of today, the base for the day offsets below.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            long day = 86400000L;
            // Midnight plus 1.5 days is noon tomorrow and gives 1, while midnight minus one day
            // gives -1; using noon keeps the value well inside its day.
            assertEquals(1, d.getDays(server.format(new Date(midnight.getTimeInMillis() + day + day / 2))));
            assertEquals(-1, d.getDays(server.format(new Date(midnight.getTimeInMillis() - day))));
            // A point 90 seconds ahead, less the time spent running, reads as 1, so partial
            // minutes are dropped.
            assertEquals(1, d.getMinutes(server.format(new Date(System.currentTimeMillis() + 90000))));

            // 45 minutes ahead, then up to the next half hour. The two zones differ by half an
            // hour, so between them both branches (minute below 30 and from 30 on) are taken.
            for (String zone : new String[] {"UTC", "Asia/Kolkata"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // Reading the clock before and after the call brackets the moment the helper used.
                long before = System.currentTimeMillis();
                String time = d.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                long after = System.currentTimeMillis();
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
                assertTrue(time, c.get(Calendar.MINUTE) == 0 || c.get(Calendar.MINUTE) == 30);
                // The result must fall between now plus 45 minutes and now plus 75 minutes. For
                // example, 10:20:15 plus 45 minutes is 11:05:15, which rounds up to 11:30, 70
                // minutes on. The 1000 ms slack covers the milliseconds the seconds pattern drops.
                assertTrue(time, c.getTimeInMillis() > before + 45 * 60000L - 1000
                        && c.getTimeInMillis() <= after + 75 * 60000L);
            }
        } finally {
            Locale.setDefault(savedLocale);
            TimeZone.setDefault(savedZone);
        }

        Context ctx = RuntimeEnvironment.getApplication();
        // Arabic text survives the round trip, and the second write replaces the content rather
        // than appending to it.
        FileUtility.writeToFile("cache_ar.json", "[{\"name\":\"أخبار\"}]", ctx);
        assertEquals("[{\"name\":\"أخبار\"}]", FileUtility.readFromFile("cache_ar.json", ctx));
        FileUtility.writeToFile("cache_ar.json", "[]", ctx);
        assertEquals("[]", FileUtility.readFromFile("cache_ar.json", ctx));
        // Reading a file that does not exist returns an empty string.
        assertEquals("", FileUtility.readFromFile("missing.json", ctx));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void typefaceAnimatorAndNumberExtensions() {
        // Keeping the old Typeface.SERIF shows the override replaced that static value; finally
        // sets the regular font so later tests do not see the bold one.
        Typeface serif = Typeface.SERIF;
        try {
            new TypefaceUtil().overridefonts(RuntimeEnvironment.getApplication(), "SERIF", "fonts/bold.ttf");
            assertNotSame(serif, Typeface.SERIF);
        } finally {
            new TypefaceUtil().overridefonts(RuntimeEnvironment.getApplication(), "SERIF", "fonts/regular.ttf");
        }

        List<Float> values = new ArrayList<>();
        List<String> events = new ArrayList<>();
        // The three nulls leave the optional settings unset. The lambdas return Unit.INSTANCE
        // because Kotlin function types need that return value from Java.
        ValueAnimator a = AnimatorExtensionsKt.animate(300L, null, null, null,
                v -> { values.add(v); return Unit.INSTANCE; },
                () -> { events.add("start"); return Unit.INSTANCE; },
                () -> { events.add("end"); return Unit.INSTANCE; });
        assertTrue(a.isStarted());
        // Idling the main looper for 500 ms, past the 300 ms duration, runs the animation to its
        // end: the last value is 1 and the listeners ran start, then end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, values.get(values.size() - 1), 0f);
        assertEquals("[start, end]", events.toString());

        // build() ends a running animator and hands back a new running one.
        ValueAnimator first = AnimatorExtensionsKt.animate(5000L, null, null, null, v -> Unit.INSTANCE,
                null, () -> { events.add("first end"); return Unit.INSTANCE; });
        // Arguments: 100 ms duration, 2 repeats, REVERSE mode.
        ValueAnimator second = AnimatorExtensionsKt.build(first, 100L, 2, ValueAnimator.REVERSE, null,
                v -> Unit.INSTANCE, null, null);
        assertNotSame(first, second);
        assertTrue(events.contains("first end"));
        assertTrue(second.isStarted());
        assertEquals(2, second.getRepeatCount());
        assertEquals(ValueAnimator.REVERSE, second.getRepeatMode());
        assertEquals(100L, second.getDuration());
        second.cancel();

        // xxhdpi: density 3.
        assertEquals(15f, NumberExtensionsKt.getDp(5), 0f);
        assertEquals(7.5f, NumberExtensionsKt.getDp(2.5f), 0f);
        // Four sp becomes 12, the same factor of 3 as dp, so the font scale here is 1.
        assertEquals(12f, NumberExtensionsKt.getSp(4), 0f);
        assertEquals(6f, NumberExtensionsKt.getSp(2f), 0f);
        assertEquals(6f, NumberExtensionsKt.getDps(2f), 0f);
        // A null bound puts no limit on that side: 5 is capped at max 3, and 1 is raised to min 2.
        assertEquals(3f, NumberExtensionsKt.clamp(5f, null, 3f), 0f);
        assertEquals(2f, NumberExtensionsKt.clamp(1f, 2f, null), 0f);
        assertEquals(2.5f, NumberExtensionsKt.clamp(2.5f, 2f, 3f), 0f);
        assertEquals(7f, NumberExtensionsKt.getF(7), 0f);
        // The conversion to int truncates toward zero, so -2.7 becomes -2.
        assertEquals(-2, NumberExtensionsKt.getI(-2.7f));
    }
}
