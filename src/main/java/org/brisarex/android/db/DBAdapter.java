/*
 * Stores data in one SQLite database file, reached through a single helper that every DBAdapter
 * instance shares. The constructor creates the helper if none exists yet. open() then fetches the
 * writable database once per adapter, and each other method passes its arguments to that database,
 * so open() must run first or they fail on a null db. The cache table is created by the helper
 * when the file is first made, and create() builds further tables from a map of column names to
 * sample values.
 */
package org.brisarex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

public final class DBAdapter {
	/**
	 * Schema of the cache table that onCreate runs; createtime fills itself with SQLite's local
	 * current time when an insert leaves it out.
	 */
	private static final String CREATE_DATA_CACHE = "create table if not exists "
			+ DBAdapter.TABLE_DATA_CACHE
			+ " (uuid varchar(32), "
			+ "action_ varchar(100),"
			+ "request_type varchar(10), "
			+ "method varchar(30), "
			+ "wsid varchar(30),"
			+ "encrypt_mode varchar(30), "
			+ "maporlist text, "
			+ "datestring varchar(30), content text, classname varchar(100), modifytime varchar(30), "
			+ "createtime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')));";

	/**
	 * Static, so the context given to the first adapter is the one the helper keeps; contexts
	 * passed to later adapters are not handed to it.
	 */
	private static DatabaseHelper dbHelper = null;
	private static final String DATABASE_NAME = "myqueue.db3";

	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when this number is higher than the
	 * version stored in the file.
	 */
	private static int DATABASE_VERSION = 1;

	public static final String TABLE_DATA_CACHE = "tf_data_cache";

	@SuppressWarnings("unused")
	private Context context = null;
	private SQLiteDatabase db;

	public static class DatabaseHelper extends SQLiteOpenHelper {
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when SQLiteOpenHelper creates a new database file, not on every open.
			db.execSQL(DBAdapter.CREATE_DATA_CACHE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Private, so only DBAdapter's constructor creates the shared helper.
		 */
		private DatabaseHelper(Context context) {
			super(context, DBAdapter.DATABASE_NAME, null,
					DBAdapter.DATABASE_VERSION);
		}
	}

	public DBAdapter(Context context) {
		this.context = context;
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}
	}

	public synchronized void close() {
	}

	// ---creates a table
	public synchronized void create(String tableName, Map parameters) {
		// Each column's type comes from the Java type of its map value, and the values are never
		// stored. Example: {name="x", age=3} gives "CREATE TABLE IF NOT EXISTS t (id integer
		// primary key, name TEXT,age INTEGER,EXTRADATA TEXT)", with the columns in the map's
		// iteration order.
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (id integer primary key, ");

		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			String columnName = (String) it.next();
			Object value = parameters.get(columnName);

			// Integer, Long and Short map to INTEGER, Float and Double to REAL, byte[] to BLOB,
			// and Boolean, null and every other value to TEXT.
			if (value instanceof Integer) {
				sql.append(columnName + " INTEGER,");
			} else if (value instanceof String) {
				sql.append(columnName + " TEXT,");
			} else if (value instanceof byte[]) {
				sql.append(columnName + " BLOB,");
			} else if (value instanceof Long) {
				sql.append(columnName + " INTEGER,");
			} else if (value instanceof Short) {
				sql.append(columnName + " INTEGER,");
			} else if (value instanceof Float) {
				sql.append(columnName + " REAL,");
			} else if (value instanceof Double) {
				sql.append(columnName + " REAL,");
			} else if (value instanceof Boolean) {
				sql.append(columnName + " TEXT,");
			} else
				sql.append(columnName + " TEXT,");
		}
		// Always appended last; it also absorbs the trailing comma of the last column, so an empty
		// map still gives valid SQL with only id and EXTRADATA.
		sql.append("EXTRADATA TEXT)");

		this.db.execSQL(sql.toString());
	}

	// ---deletes a particular row
	public synchronized boolean delete(String tableName, String selectionSql,
			String[] whereArgs) {
		// SQLiteDatabase.delete returns the number of rows removed, so this is false when nothing
		// matched; a null selection removes every row.
		return this.db.delete(tableName, selectionSql, whereArgs) > 0;
	}

	public synchronized void drop(String tableName) {
		this.db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	public synchronized void execSQL(String sql) {
		this.db.execSQL(sql);
	}

	public synchronized long insert(String tableName, ContentValues cv) {
		// Returns the new row id, or -1 when SQLiteDatabase reports an insert error.
		return this.db.insert(tableName, null, cv);
	}

	public synchronized Cursor list(String tableName, String[] selection,
			String selectionSql, String[] whereArgs, String orderBy) {
		// The first argument true asks for DISTINCT rows, so duplicate rows collapse; there is no
		// grouping, having or limit.
		return this.db.query(true, tableName, selection, selectionSql,
				whereArgs, null, null, orderBy, null);
	}

	// ---opens the database---
	public synchronized DBAdapter open() throws SQLException {
		// Later calls reuse the handle already held; getWritableDatabase may create the file,
		// running onCreate, on the first call.
		if (this.db == null) {
			this.db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public synchronized Cursor rawQuery(String selectionSql, String[] whereArgs) {
		return this.db.rawQuery(selectionSql, whereArgs);
	}

	/**
	 * Updates the rows matching the where clause; returns true if any row
	 * changed.
	 */
	public synchronized boolean update(String tableName, ContentValues cv,
			String whereClause, String[] params) {
		return this.db.update(tableName, cv, whereClause, params) > 0;
	}

	public synchronized void delete(String tableName) {
		// With no where clause every row is removed, but the table itself stays, unlike drop.
		db.delete(tableName, null, null);
	}
	
	public synchronized Cursor list(String tableName, String[] selection,
			String selectionSql, String[] whereArgs, String groupBy,
			String orderBy) {
		// Same as the other list overload, plus a GROUP BY clause.
		return this.db.query(true, tableName, selection, selectionSql,
				whereArgs, groupBy, null, orderBy, null);
	}
}
