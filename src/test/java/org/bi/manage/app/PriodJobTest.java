/*
 * Runs the three period jobs directly on rows inserted in state 3. It reads back each row's state
 * and next update time as one string through row. Every row id starts with PRIOD-, and removeRows
 * deletes those ids from both tables after each test.
 */
package org.bi.manage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.bi.manage.app.job.PriodApiImportJob;
import org.bi.manage.app.job.PriodTableEveryDayJob;
import org.bi.manage.app.job.PriodTableImportJob;
import org.bi.util.DateUtil;
import org.junit.After;
import org.junit.Test;

/**
 * Period jobs: due D/W/M rows set waiting (1) with the next time moved by their period, the daily (E) rows set waiting.
 */
public class PriodJobTest {

	@After
	public void removeRows() throws Exception {
		JobDb.update("DELETE FROM DATA_IMP_INFO WHERE DATA_ID LIKE 'PRIOD-%'");
		JobDb.update("DELETE FROM API_TABLE_INFO WHERE DATA_ID LIKE 'PRIOD-%'");
	}

	@Test
	public void priodTableImportJobSetsDueRowsWaitingAndMovesTheirTime() throws Exception {
		insert("DATA_IMP_INFO", "PRIOD-D", "D", "2020-01-01 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-W", "W", "2020-01-01 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-M", "M", "2020-01-15 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-EMPTY", "D", null);
		insert("DATA_IMP_INFO", "PRIOD-X", "X", "2020-01-01 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-E", "E", "2020-01-01 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-LATER", "D", "2999-01-01 10:00:00");
		// The empty time is expected to become a day after now. The clock is therefore read just
		// before and just after the run, and the result must lie between a day after each. Strings
		// in this pattern sort in time order, which lets compareTo do the check.
		String from = DateUtil.format(DateUtil.addDateDay(new Date(), 1), "yyyy-MM-dd HH:mm:ss");
		new PriodTableImportJob().execute(null);
		String to = DateUtil.format(DateUtil.addDateDay(new Date(), 1), "yyyy-MM-dd HH:mm:ss");

		// Due rows go to state 1 and move one period on from their old time: one day for D, seven
		// days for W and one calendar month for M.
		assertEquals("1 2020-01-02 10:00:00", row("DATA_IMP_INFO", "PRIOD-D"));
		assertEquals("1 2020-01-08 10:00:00", row("DATA_IMP_INFO", "PRIOD-W"));
		assertEquals("1 2020-02-15 10:00:00", row("DATA_IMP_INFO", "PRIOD-M"));
		// no time yet: counted from now
		String empty = row("DATA_IMP_INFO", "PRIOD-EMPTY");
		assertTrue(empty, empty.compareTo("1 " + from) >= 0 && empty.compareTo("1 " + to) <= 0);
		// unknown period, daily run, not yet due: untouched
		assertEquals("3 2020-01-01 10:00:00", row("DATA_IMP_INFO", "PRIOD-X"));
		assertEquals("3 2020-01-01 10:00:00", row("DATA_IMP_INFO", "PRIOD-E"));
		assertEquals("3 2999-01-01 10:00:00", row("DATA_IMP_INFO", "PRIOD-LATER"));
	}

	@Test
	public void priodApiImportJobSetsDueRowsWaiting() throws Exception {
		insert("API_TABLE_INFO", "PRIOD-D", "D", "2020-01-01 10:00:00");
		insert("API_TABLE_INFO", "PRIOD-LATER", "W", "2999-01-01 10:00:00");
		new PriodApiImportJob().execute(null);
		assertEquals("1 2020-01-02 10:00:00", row("API_TABLE_INFO", "PRIOD-D"));
		assertEquals("3 2999-01-01 10:00:00", row("API_TABLE_INFO", "PRIOD-LATER"));
	}

	@Test
	public void priodTableEveryDayJobSetsDailyRowsWaiting() throws Exception {
		insert("DATA_IMP_INFO", "PRIOD-E", "E", "2020-01-01 10:00:00");
		insert("DATA_IMP_INFO", "PRIOD-D", "D", "2020-01-01 10:00:00");
		new PriodTableEveryDayJob().execute(null);
		// The daily job sets the E row waiting without moving its time, and leaves the D row in
		// state 3 even though it is long due.
		assertEquals("1 2020-01-01 10:00:00", row("DATA_IMP_INFO", "PRIOD-E"));
		assertEquals("3 2020-01-01 10:00:00", row("DATA_IMP_INFO", "PRIOD-D"));
	}

	// a row that ran before (state 3)
	private void insert(String table, String id, String period, String next) throws Exception {
		JobDb.update("INSERT INTO " + table + " (DATA_ID, IMPORT_STATE, UPDATE_PERIOD, NEXT_UPDATE_TIME) VALUES (?, '3', ?, ?)", id, period, next);
	}

	private String row(String table, String id) throws Exception {
		// IFNULL turns a missing time into an empty string, so a row without a time still reads as
		// its state followed by a space.
		return JobDb.query("SELECT CONCAT(IMPORT_STATE, ' ', IFNULL(NEXT_UPDATE_TIME, '')) FROM " + table + " WHERE DATA_ID = ?", id);
	}
}
