/*
 * Checks Timer's text for elapsed time and its lap and meter results.
 */
package com.cyvivex.plm.utilobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {
	@Test
	public void timeDiffIsOrderFreeAndShowsOnlyTheNeededUnits() {
		// 90061000 ms is 1 day 1 h 1 m 1 s, yet the text shows 1(h), so days do not appear. The
		// raw millisecond count follows the tab.
		assertEquals("1(h) 1(m) 1(s) \t= 90061000", Timer.getTimeDiff(0, 90061000));
		assertEquals("1(h) 1(m) 1(s) \t= 90061000", Timer.getTimeDiff(90061000, 0));
		assertEquals("5(s) \t= 5000", Timer.getTimeDiff(1000, 6000));
		// The text starts at the largest non-zero unit, but zero units below it still show, as in
		// "0(s)".
		assertEquals("2(m) 0(s) \t= 120000", Timer.getTimeDiff(0, 120000));
	}

	@Test
	public void firstClickStartsAndLaterClicksGiveTheLap() {
		Timer t = new Timer();
		assertEquals("0", t.click());
		assertTrue(t.click().startsWith("0(s) \t= "));
		// Clicks alone record no meter result; only meterStopAndPushResult adds one, labelled with
		// its name.
		assertEquals("", t.getAllTimeMeterResults());
		t.meterStopAndPushResult("step");
		assertTrue(t.getAllTimeMeterResults().startsWith("step ... 0(s)"));
	}
}
