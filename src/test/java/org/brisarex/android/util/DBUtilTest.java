/*
 * Checks DBUtil against the SQLite database that Robolectric gives the app, one scenario per test.
 * The cache test writes JSON strings and row maps under a date and a type, then reads, replaces
 * and removes them. The table test builds a table through DBAdapter, then writes, reads, updates
 * and drops it through DBUtil's static helpers in that order. Later calls depend on the rows that
 * earlier calls left. The last tests check that missing tables or columns answer empty, and that
 * the database file is exported to external storage.
 */
package org.brisarex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.brisarex.android.db.DBAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	/**
	 * Robolectric builds a fresh application for each test, so every test starts with an empty
	 * database and no test sees another's rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** L3: JSON text and maps are cached by date and type, read back, replaced, removed and cleared. */
	@Test
	public void cacheByDateAndType() {
		DBUtil.putCache(context, "2024-05-01", "{\"v\":1}", "dict", null);
		// A second put for the same date and type takes the place of the first, so the read below
		// finds only the second JSON text.
		DBUtil.putCache(context, "2024-05-01", "{\"v\":2}", "dict", null);
		assertEquals("{\"v\":2}", DBUtil.getCache(context, "2024-05-01", "dict", null));
		assertNull(DBUtil.getCache(context, "2024-05-01", "other", null));

		// The padded date " 2024-05-03 " is stored trimmed, as the check on datestring further
		// down shows.
		DBUtil.putCache(context, (Map) row("datestring", " 2024-05-03 ", "name", "b"), "news", "t1");
		DBUtil.putCache(context, (Map) row("datestring", "2024-05-02", "name", "a"), "news", "t1");
		DBUtil.putCache(context, (Map) row("datestring", "2024-05-04", "name", "c"), "news", null);
		DBUtil.putCache(context, (Map) row("datestring", "2024-05-04", "name", "d"), "news", null);
		// With null as the last argument, the list holds the rows put under "t1" as well as those
		// put under null. They come back sorted by date: a (05-02), b (05-03), then the 05-04 row.
		// Index 2 is "d", so the later put for 2024-05-04 is the one read there.
		assertEquals("d", DBUtil.getCache(context, "news", null).get(2).get("name"));
		DBUtil.removeCache(context, "2024-05-04", "news");
		List<Map<String, String>> news = DBUtil.getCache(context, "news", null);
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(news.get(0).get("name"), news.get(1).get("name")));
		assertEquals("2024-05-03", news.get(1).get("datestring"));
		// ROWNUM counts from 1 in list order, so b, the second row, is "2".
		assertEquals("2", news.get(1).get("ROWNUM"));

		// The date is trimmed on removal too, so " 2024-05-02 " still removes row a, leaving only
		// b.
		DBUtil.removeCache(context, " 2024-05-02 ", "news");
		assertEquals(1, DBUtil.getCache(context, "news", null).size());
		DBUtil.clearCache(context, "2024-05-01", "dict");
		assertNull(DBUtil.getCache(context, "2024-05-01", "dict", null));
	}

	/** L3: a table made from a map takes rows, answers queries and counts, updates, deletes and drops. */
	@Test
	public void tableFromMapIsWrittenQueriedAndDropped() throws Exception {
		// LinkedHashMap keeps the columns in the order they were put.
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("userid", "");
		columns.put("name", "");
		columns.put("age", 0);
		DBAdapter adapter = new DBAdapter(context).open();
		adapter.create("tf_user", columns);
		// The name is matched after trimming, so " tf_user " still finds the table.
		assertTrue(DBUtil.isTableExist(adapter, " tf_user "));
		assertTrue(DBUtil.isColumnExist(adapter, "tf_user", "age"));
		assertFalse(DBUtil.isColumnExist(adapter, "tf_user", "height"));
		Map<String, Object> added = new LinkedHashMap<>();
		added.put("height", 1.1);
		added.put("city", "");
		// Both columns are added in one call, and true reports that the call succeeded.
		assertTrue(new DBUtil().addColumn(adapter, "tf_user", added));
		assertTrue(DBUtil.isColumnExist(adapter, "tf_user", "height") && DBUtil.isColumnExist(adapter, "tf_user", "city"));

		List<Map<String, Object>> rows = Arrays.asList(row("userid", "1", "name", "Lin", "age", 5),
				row("userid", "2", "name", "Wang", "age", 6));
		DBUtil.putForMapList(context, "tf_user", rows, row("age", 9)); // each row's own age wins
		// The count of 3 below shows that this row for userid 2 took the place of Wang's row
		// instead of adding a fourth.
		DBUtil.putForMap(context, "tf_user", row("userid", "2", "name", "Wang Fang", "age", 7), null);
		// The first inner list names the columns; each later list is one row of values in that
		// order.
		DBUtil.putForListList(context, "tf_user",
				Arrays.asList(Arrays.asList("userid", "name", "age"), Arrays.asList("3", "Zhao", 4)), null);

		assertEquals(3, DBUtil.getForCount(context, "tf_user", null, null));
		assertEquals("Wang Fang", DBUtil.getForString(context, "tf_user", "name", "userid=?", new String[] {"2"}));
		// The last argument orders the rows: by age 4, 5, 7 they are Zhao, Lin, Wang Fang.
		assertEquals(Arrays.asList("Zhao", "Lin", "Wang Fang"),
				DBUtil.getForStringList(context, "tf_user", "name", null, "age"));
		// The map gives the where clause as column equals value, and values come back as strings,
		// so age 7 reads "7".
		assertEquals("7", DBUtil.getForMap(context, "tf_user", new String[] {"name", "age"}, row("userid", "2"), null).get("age"));
		// Columns may be SQL expressions with an alias. age>4 matches Lin (5) and Wang Fang (7),
		// so c is "2".
		assertEquals("2", DBUtil.getForMap(context, "tf_user", new String[] {"count(0) as c"},
				"age>?", new String[] {"4"}, null).get("c"));
		// Ages 4 and 5 give older 0 (n 2), and age 7 gives older 1 (n 1). The equality check below
		// shows these maps hold only the selected columns, with no ROWNUM.
		List<Map<String, String>> grouped = DBUtil.getForMapList(context, "tf_user", new String[] {"age>5 as older", "count(0) as n"},
				null, null, "age>5", "older");
		assertEquals(Arrays.asList(Map.of("n", "2", "older", "0"), Map.of("n", "1", "older", "1")), grouped);
		// getForDisplay numbers its rows. age<7 matches Zhao (4) and Lin (5), which are ordered by
		// age as 1 and 2.
		assertEquals("[1, 2]", Arrays.toString(DBUtil.getForDisplay(context, "tf_user", new String[] {"name"}, "age<?",
				new String[] {"7"}, "age").stream().map(m -> m.get("ROWNUM")).toArray()));

		DBUtil.updateForMap(context, "tf_user", row("age", 8), "userid=?", new String[] {"1"});
		assertEquals("8", DBUtil.getForString(context, "tf_user", "age", "userid=?", new String[] {"1"}));
		assertTrue(DBUtil.deleteRow(context, "tf_user", "userid=?", new String[] {"3"}));
		// deleteRow answers whether a row was removed; the second call finds no userid 3 and
		// answers false.
		assertFalse(DBUtil.deleteRow(context, "tf_user", "userid=?", new String[] {"3"}));
		DBUtil.clearTable(context, "tf_user");
		assertEquals(0, DBUtil.getForCount(context, "tf_user", null, null));

		adapter.create("tf_user_log", columns);
		// Every table whose name starts with the prefix is dropped, so tf_user_log goes along with
		// tf_user.
		DBUtil.dropTableStartWith(context, "tf_user");
		assertFalse(DBUtil.isTableExist(adapter, "tf_user"));
		assertFalse(DBUtil.isTableExist(adapter, "tf_user_log"));
	}

	/** L3: a missing table or column answers empty instead of failing the caller. */
	@Test
	public void missingTableOrColumnAnswersEmpty() {
		assertNull(DBUtil.getForString(context, "tf_none", "name", null, null));
		assertTrue(DBUtil.getForMapList(context, "tf_none", new String[] {"name"}, (Map) null, null).isEmpty());
		assertEquals(0, DBUtil.getForCount(context, "tf_none", null, null));
		assertFalse(DBUtil.deleteRow(context, "tf_none", null, null));
		// A null type answers null instead of throwing.
		assertNull(DBUtil.getCache(context, "2024-05-01", null, null));
		// A column that is not in the table also answers null instead of failing.
		assertNull(DBUtil.getForMap(context, "tf_data_cache", new String[] {"nosuchcolumn"}, (Map) null, null));
	}

	/** L3: the database folder is exported to the app's folder on external storage. */
	@Test
	public void exportCopiesTheDatabaseFolder() {
		// External storage must read as mounted for the export to have somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Putting a cache entry first makes sure the database file exists and has content to copy.
		DBUtil.putCache(context, "d", "{}", "t", null);
		DBUtil.exportDB(context);
		File exported = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/databases/myqueue.db3");
		// Equal lengths show that the file was copied whole.
		assertEquals(context.getDatabasePath("myqueue.db3").length(), exported.length());
	}

	/**
	 * Takes keys and values in turn, so an odd count of arguments throws on the missing value. A
	 * key that is not a String fails its cast. The HashMap keeps no order.
	 */
	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
