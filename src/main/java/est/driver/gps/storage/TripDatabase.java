/*
 * Stores a trip in SQLite: track points in coords, idle spans in idles and pause spans in pauses,
 * each keyed by a millisecond timestamp. DbHelper opens the writable database when it is built and
 * keeps it, and TripDatabase locks on that helper around every database call, so the helper's
 * synchronized methods share the same monitor. Writes go one row at a time. Each getAll* method
 * reads a whole table into new objects and, if the query or a read fails, logs the error and
 * returns whatever was collected so far.
 */
package est.driver.gps.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import est.driver.gps.TrackPoint;
import est.driver.model.GpsState;

import java.util.LinkedList;
import java.util.List;

public class TripDatabase {

	/**
	 * Its constructor calls getWritableDatabase, which runs onCreate the first time the database
	 * file is created. TripDatabase reads the db field directly.
	 */
	static public class DbHelper extends SQLiteOpenHelper {
		SQLiteDatabase	db;

		public DbHelper(Context aContext) {
			// Schema version 1. Raising this number runs onUpgrade, which discards all stored
			// rows.
			super(aContext, "taxometr_database", null, 1);
			db = this.getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase arg0) { // make 3 tables
			createTables(arg0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
			// Drops all three tables and recreates them empty, so no data survives a version
			// change.
			dropTables(arg0);
			onCreate(arg0);
		}

		synchronized static public void dropTables(
				SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS coords;");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS idles;");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS pauses;");
		}

		/**
		 * Deletes every row from the three tables but keeps the tables themselves.
		 */
		synchronized void deleteAllRows() {
			final long startTime = System.currentTimeMillis();
			db.delete("coords", null, null);
			db.delete("idles", null, null);
			db.delete("pauses", null, null);
			Log.w("db", "eraseDB " + (System.currentTimeMillis() - startTime));
		}

		synchronized void createTables(SQLiteDatabase arg0) {
			final long startTime = System.currentTimeMillis();

			// Because time is the primary key, inserting a second point with the same receivedAt
			// breaks the uniqueness constraint, so no second row is stored.
			arg0.execSQL("CREATE TABLE IF NOT EXISTS coords (" +
					"time LONG PRIMARY KEY NOT NULL," +
					"speed FLOAT NOT NULL," +
					"lat DOUBLE NOT NULL," +
					"lon DOUBLE NOT NULL" +
					");");
			// updateIdle finds its row through this timeBegin key.
			arg0.execSQL("CREATE TABLE IF NOT EXISTS idles (" +
					"timeBegin LONG PRIMARY KEY NOT NULL," +
					"timeEnd LONG NOT NULL," +
					"lat DOUBLE NOT NULL," +
					"lon DOUBLE NOT NULL," +
					"deleted TINYINT NOT NULL" +
					");");
			arg0.execSQL("CREATE TABLE IF NOT EXISTS pauses (" +
					"timeBegin LONG PRIMARY KEY NOT NULL," +
					"timeEnd LONG NOT NULL," +
					"lat DOUBLE NOT NULL," +
					"lon DOUBLE NOT NULL," +
					"deleted TINYINT NOT NULL" +
					");");

			Log.w("db", "onCreate " + (System.currentTimeMillis() - startTime));
		}

		/**
		 * Closes the shared handle; nothing in this file opens it again.
		 */
		synchronized void shutdown() {
			db.close();
		}
	}

	final DbHelper	helper;

	TripDatabase(Context context) {
		helper = new DbHelper(context);
	}

	void close() {
		synchronized (helper) {
			helper.shutdown();
		}
	}

	/**
	 * Empties all three tables, exactly as clearDatabase does.
	 */
	void wipe(String tableName, long rowNumber) {
		synchronized (helper) {
			helper.deleteAllRows();
		}
	}

	void clearDatabase() {
		synchronized (helper) {
			helper.deleteAllRows();
		}
	}

	/**
	 * The values are built outside the lock, so the lock is held only for the insert. The row is
	 * keyed by location.receivedAt.
	 */
	void addPoint(GpsState state) {
		final long startTime = System.currentTimeMillis();
		final TrackPoint location = state.location;
		ContentValues cv = new ContentValues(4);
		cv.put("time", location.receivedAt);
		cv.put("speed", location.speed);
		cv.put("lat", location.latitude);
		cv.put("lon", location.longitude);
		synchronized (helper) {
			helper.db.insert("coords", null, cv);
		}
		Log.w("db", "addPoint " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Deletes the row whose key equals receivedAt, the same key that addPoint writes.
	 */
	void removePoint(GpsState state) {
		final long startTime = System.currentTimeMillis();
		synchronized (helper) {
			helper.db.delete("coords", "time="
					+ state.location.receivedAt, null);
		}
		Log.w("db", "removePoint "
				+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * Passes no ORDER BY, so points come back in whatever order SQLite returns the rows.
	 */
	public List<TrackPoint> getAllPoints() {
		final long startTime = System.currentTimeMillis();
		List<TrackPoint> ret = new LinkedList<TrackPoint>();
		synchronized (helper) {
			final Cursor p_cursor;
			try {
				p_cursor = helper.db.query("coords", new String[] {
						"time",
						"speed",
						"lat",
						"lon" },

						null, null,
						null,
						null, null);
			} catch (Exception exc) {
				Log.e("db", "getAllPoints Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			}
			try {
				// An empty table makes moveToFirst return false, and the method returns an empty
				// list.
				if (p_cursor.moveToFirst()) {
					do {
						TrackPoint s = new TrackPoint();
						s.receivedAt = p_cursor.getLong(0);
						s.speed = p_cursor.getFloat(1);
						s.latitude = p_cursor.getDouble(2);
						s.longitude = p_cursor.getDouble(3);
						ret.add(s);
					} while (p_cursor.moveToNext());
				}
			} catch (Exception exc) {
				Log.e("db", "getAllPoints Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			} finally {
				if (p_cursor != null)
					p_cursor.close();
			}
		}
		Log.w("db", "getAllPoints "
				+ (System.currentTimeMillis() - startTime) +  "  n=" + ret.size());
		return ret;
	}

	/**
	 * Stores deleted as 1 or 0, because the column is an integer.
	 */
	void addIdle(TimeSpan timeSpan) {
		final long startTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues(4);
		cv.put("timeBegin", timeSpan.timeBegin);
		cv.put("timeEnd", timeSpan.timeEnd);
		cv.put("lat", timeSpan.lat);
		cv.put("lon", timeSpan.lon);
		cv.put("deleted", timeSpan.deleted ? 1 : 0);
		synchronized (helper) {
			helper.db.insert("idles", null, cv);
		}
		Log.w("db", "addIdle " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Rewrites every column except timeBegin and finds the row by timeBegin. If a span's timeBegin
	 * changed after it was inserted, no row matches and nothing is updated.
	 */
	void updateIdle(TimeSpan s) {
		final long startTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues(4);
		cv.put("timeEnd", s.timeEnd);
		cv.put("lat", s.lat);
		cv.put("lon", s.lon);
		cv.put("deleted", s.deleted ? 1 : 0);
		synchronized (helper) {
			helper.db.update("idles", cv, "timeBegin="
					+ s.timeBegin, null);
		}
		Log.w("db", "updateIdle " + (System.currentTimeMillis() - startTime));
	}

	public List<TimeSpan> getAllIdles() {
		final long startTime = System.currentTimeMillis();
		List<TimeSpan> ret = new LinkedList<TimeSpan>();
		synchronized (helper) {
			final Cursor p_cursor;
			try {
				p_cursor = helper.db.query("idles", new String[] {
						"timeBegin",
						"timeEnd",
						"lat",
						"lon",
						"deleted" },

						null, null,
						null,
						null, null);
			} catch (Exception exc) {
				Log.e("db", "getAllIdles Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			}
			try {
				if (p_cursor.moveToFirst()) {
					do {
						TimeSpan s = new TimeSpan();
						s.timeBegin = p_cursor.getLong(0);
						s.timeEnd = p_cursor.getLong(1);
						s.lat = p_cursor.getDouble(2);
						s.lon = p_cursor.getDouble(3);
						// Only the value 1 reads back as deleted, which matches what addIdle and
						// updateIdle write.
						s.deleted = p_cursor.getInt(4) == 1;
						ret.add(s);
					} while (p_cursor.moveToNext());
				}
			} catch (Exception exc) {
				Log.e("db", "getAllIdles Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			} finally {
				if (p_cursor != null)
					p_cursor.close();
			}
		}
		Log.w("db", "getAllIdles "
				+ (System.currentTimeMillis() - startTime) +  "  n=" + ret.size());
		return ret;
	}

	/**
	 * Writes the same columns as addIdle, but to pauses. TimeSpanList.addSpan calls this for each
	 * new pause.
	 */
	void addPause(TimeSpan timeSpan) {
		ContentValues cv = new ContentValues(4);
		cv.put("timeBegin", timeSpan.timeBegin);
		cv.put("timeEnd", timeSpan.timeEnd);
		cv.put("lat", timeSpan.lat);
		cv.put("lon", timeSpan.lon);
		cv.put("deleted", timeSpan.deleted ? 1 : 0);
		synchronized (helper) {
			helper.db.insert("pauses", null, cv);
		}
	}

	/**
	 * Reads the pauses table the same way getAllIdles reads idles. TimeSpanList.setSpans can load
	 * the result back into memory.
	 */
	public List<TimeSpan> getAllPauses() {
		final long startTime = System.currentTimeMillis();
		List<TimeSpan> ret = new LinkedList<TimeSpan>();
		synchronized (helper) {
			final Cursor p_cursor;
			try {
				p_cursor = helper.db.query("pauses", new String[] {
						"timeBegin",
						"timeEnd",
						"lat",
						"lon",
						"deleted" },

						null, null,
						null,
						null, null);
			} catch (Exception exc) {
				Log.e("db", "getAllPauses Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			}
			try {
				if (p_cursor.moveToFirst()) {
					do {
						TimeSpan s = new TimeSpan();
						s.timeBegin = p_cursor.getLong(0);
						s.timeEnd = p_cursor.getLong(1);
						s.lat = p_cursor.getDouble(2);
						s.lon = p_cursor.getDouble(3);
						s.deleted = p_cursor.getInt(4) == 1;
						ret.add(s);
					} while (p_cursor.moveToNext());
				}
				p_cursor.close();
			} catch (Exception exc) {
				Log.e("db", "getAllPauses Exc" +
				(System.currentTimeMillis() - startTime) +  "  n=" + ret.size(), exc);
				return ret;
			} finally {
				if (p_cursor != null)
					p_cursor.close();
			}
		}
		Log.w("db", "getAllPauses "
				+ (System.currentTimeMillis() - startTime) +  "  n=" + ret.size());
		return ret;
	}

}
