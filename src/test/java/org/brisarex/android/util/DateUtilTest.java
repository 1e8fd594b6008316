/*
 * Checks DateUtil's conversions between date strings, Calendars, Dates and seconds. It also checks
 * the relative-time text, the time-of-day shifts and the week numbers within a date range. The
 * relative times are built from the current clock, so they hold whatever day the test runs. The
 * last test pins down what each call gives for text that does not parse.
 */
package org.brisarex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	/** L4: times are told relative to now: minutes today, yesterday, days ago, then the date. */
	@Test
	public void relativeTimeToNow() {
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		assertEquals("1分钟前", DateUtil.GetTime2Now(DateUtil.long2Date(now, DateUtil.FORMAT)));
		assertEquals("昨天", DateUtil.GetTime2Now(DateUtil.long2Date(now - day, DateUtil.FORMAT)));
		assertEquals("前天", DateUtil.GetTime2Now(DateUtil.long2Date(now - 2 * day, DateUtil.FORMAT)));
		assertEquals("5天前", DateUtil.GetTime2Now(DateUtil.long2Date(now - 5 * day, DateUtil.FORMAT)));
		// Once a time is 20 days back, only the yyyy-MM-dd date is returned.
		assertEquals(DateUtil.long2Date(now - 20 * day, "yyyy-MM-dd"),
				DateUtil.GetTime2Now(DateUtil.long2Date(now - 20 * day, DateUtil.FORMAT)));
		// Text that does not match FORMAT answers "Unknown".
		assertEquals("Unknown", DateUtil.GetTime2Now("yesterday"));
	}

	/** L4: conversions between strings, Calendars, Dates and milliseconds, and week numbers. */
	@Test
	public void conversionsAndWeeks() throws Exception {
		Calendar calendar = DateUtil.str2Calendar("2024-05-01 10:20:30");
		assertEquals(Calendar.MAY, calendar.get(Calendar.MONTH));
		assertEquals("2024-05-01 10:20:30", DateUtil.date2Str(calendar));
		assertEquals("2024/05/01", DateUtil.date2Str(DateUtil.str2Date("2024-05-01", "yyyy-MM-dd"), "yyyy/MM/dd"));
		long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 10:20").getTime();
		// str2Long returns seconds, not milliseconds, so the expected value is the parsed millis
		// divided by 1000.
		assertEquals(millis / 1000, DateUtil.str2Long("2024-05-01 10:20", "yyyy-MM-dd HH:mm"));
		long before2001 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("1999-05-01 10:20").getTime();
		assertEquals(before2001 / 1000, DateUtil.str2Long("1999-05-01 10:20", "yyyy-MM-dd HH:mm"));
		assertEquals("2024/05/01 10:20", DateUtil.strDate2FormatStrDate("2024-05-01 10:20:30", "yyyy/MM/dd HH:mm"));
		assertEquals("2024-05-01 10:20", DateUtil.strLong2Str(String.valueOf(millis / 1000), "yyyy-MM-dd HH:mm"));
		assertEquals("2024年05月01日 10:20", DateUtil.millisecond2GBKTimeWithMinute(millis));
		// One argument turns the space and colons into dashes.
		assertEquals("2024-05-01-10-20-30", DateUtil.strDate2FormatStrDate("2024-05-01 10:20:30"));
		// 3725 seconds is 1 h, 2 min and 5 s, which gives "01:02:05".
		assertEquals("01:02:05", DateUtil.second2Time(3725L));
		// addTimeDate adds six minutes and wraps past midnight: 23:58 + 6 = 00:04. cutTimeDate
		// takes five off and wraps back: 00:03 − 5 = 23:58.
		assertEquals("00:04", DateUtil.addTimeDate("23:58"));
		assertEquals("23:58", DateUtil.cutTimeDate("00:03"));

		// Weeks count from 1 at the range's start. 2014-9-10 is 9 days in and falls in week 2;
		// 2015-01-05 is 126 days in, 126 / 7 = 18, which gives week 19. The unpadded month still
		// parses.
		assertEquals(2, DateUtil.getWeekly("2014-09-01", "2015-02-01", "2014-9-10"));
		assertEquals(19, DateUtil.getWeekly("2014-09-01", "2015-02-01", "2015-01-05"));
		// A date past the range's end, or text that is not a date, gives 0.
		assertEquals(0, DateUtil.getWeekly("2014-09-01", "2015-02-01", "2015-03-01"));
		assertEquals(0, DateUtil.getWeekly("2014-09-01", "2015-02-01", "not a date"));
	}

	/** L4: text that is not a date gives null, "" or itself, as each call documents. */
	@Test
	public void unparsableDates() {
		assertNull(DateUtil.str2Date("May first"));
		assertNull(DateUtil.str2Calendar(""));
		// The one-argument form needs a time part, so a date alone gives "".
		assertEquals("", DateUtil.strDate2FormatStrDate("2024-05-01"));
		assertEquals("noon", DateUtil.addTimeDate("noon"));
	}
}
