/*
 * Keeps the records in ball.db. onCreate builds seven tables that all begin with the HEAD columns.
 * The insert helpers add a row filled with Common.ID, a savedate and isupload "false". execToday
 * makes sure that today's todaygrand row exists before it runs the caller's update, and selectSQL
 * and ExecSQL run raw SQL. Common.ID must be set before any insert or execToday.
 */
package cn.obbevel.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local records. Every table starts with id, uid, savedate, isupload (the screens read
 * columns by position); the values follow in the order the screens read them.
 */
public class BallDB extends SQLiteOpenHelper {

	/**
	 * HEAD ends with ", " so that each table string continues with its own columns and closes the
	 * parenthesis itself.
	 */
	private static final String HEAD = "(id integer primary key autoincrement, uid text, savedate text, isupload text, ";

	public BallDB(Context context) {
		super(context, "ball.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// intCol ends in a comma, so the last column (rankdur) is written out in full to close the
		// statement. The counters default to 0, so an update such as "warmshot = warmshot + 1" on
		// a new row gives 1.
		String intCol = " integer default 0, ";
		db.execSQL("create table todaygrand" + HEAD + "warmshot" + intCol + "warmdri" + intCol + "warmdur" + intCol
				+ "shotshot" + intCol + "shotdur" + intCol + "dridri" + intCol + "dridur" + intCol + "relshot" + intCol + "reldur" + intCol
				+ "dekshot" + intCol + "dekdur" + intCol + "totalshot" + intCol + "totaldri" + intCol + "totaldur" + intCol
				+ "rankshot" + intCol + "rankdri" + intCol + "rankdur integer default 0)");
		db.execSQL("create table balltotal" + HEAD + "shootballnum text, dirrblenum text, endtime text, putinnum text)");
		db.execSQL("create table shootball" + HEAD + "type text, totalpoint text, angle text, anglepoint text, "
				+ "spin text, spinpoint text, rotate text, rotatepoint text, putinnum text, whenlong text)");
		db.execSQL("create table releasetime" + HEAD
				+ "type text, level text, speed text, power text, stable text, putinnum text, whenlong text)");
		// Unlike the other tables, dirrble stores type and putinnum as integers.
		db.execSQL("create table dirrble" + HEAD + "type integer, level text, speed text, power text, stable text, putinnum integer)");
		db.execSQL("create table warmup" + HEAD
				+ "putinnum text, shotballnum text, dribblenum text, stime text, endtime text, durtime text)");
		db.execSQL("create table dekaron" + HEAD + "type text, issuccess text, releasetime text, opponent text, "
				+ "assists text, passball text, dirbble text, holding text, putinnum text)");
	}

	/**
	 * onCreate runs only when ball.db does not exist yet, so tables already on a device keep the
	 * columns they were first created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor selectSQL(String sql) {
		// The caller owns the returned cursor and must close it, for example with
		// Common.closeCursor.
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void ExecSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/** Runs an update of today's todaygrand row of Common.ID, making that row first if missing. */
	public void execToday(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		// The row is keyed by uid and today's date, so rows made here number at most one per user
		// per day.
		String[] args = { String.valueOf(Common.ID), Common.getDateStr() };
		Cursor cursor = db.rawQuery("select id from todaygrand where uid = ? and savedate = ?", args);
		// The first call of a day inserts a row whose counters are all 0 and whose isupload is
		// 'false', then runs sql on it; later calls that day skip the insert.
		if (cursor.getCount() == 0) {
			db.execSQL("insert into todaygrand (uid, savedate, isupload) values (?, ?, 'false')", args);
		}
		cursor.close();
		// sql runs as given, so it must itself restrict the update to this uid and date.
		db.execSQL(sql);
	}

	/** A new record of Common.ID, not yet uploaded; names and values alternate. */
	private void insert(String table, String savedate, String... pairs) {
		ContentValues values = new ContentValues();
		values.put("uid", String.valueOf(Common.ID));
		values.put("savedate", savedate);
		values.put("isupload", "false");
		// pairs must have an even length; an odd one throws ArrayIndexOutOfBoundsException at
		// pairs[i + 1]. ("type", "2", "level", "3") sets type=2 and level=3.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and that
		// result is not checked here.
		getWritableDatabase().insert(table, null, values);
	}

	/** Today's first balltotal row. */
	public void insertTotalNums(String shootnum, String dirrblenum, String putinnum) {
		// savedate gets today's date, while endtime gets the full date and time.
		insert("balltotal", Common.getDateStr(), "shootballnum", shootnum, "dirrblenum", dirrblenum,
				"endtime", Common.getDateTime(), "putinnum", putinnum);
	}

	public void insertShoot(String type, String totalpoint, String angle, String anglepoint, String spin,
			String spinpoint, String rotate, String rotatepoint, String savedate, String putinnum, String whenlong) {
		insert("shootball", savedate, "type", type, "totalpoint", totalpoint, "angle", angle, "anglepoint",
				anglepoint, "spin", spin, "spinpoint", spinpoint, "rotate", rotate, "rotatepoint", rotatepoint,
				"putinnum", putinnum, "whenlong", whenlong);
	}

	public void insertRealease(String type, String speed, String power, String stable, String level,
			String savedate, String putinnum, String whenlong) {
		// The parameters come in a different order from the columns (level is fifth here but is
		// stored second), so callers must pass them by this signature.
		insert("releasetime", savedate, "type", type, "level", level, "speed", speed, "power", power,
				"stable", stable, "putinnum", putinnum, "whenlong", whenlong);
	}

	public void insertDirrblt(String type, String speed, String power, String stable, String level,
			String savedate, String putinnum) {
		insert("dirrble", savedate, "type", type, "level", level, "speed", speed, "power", power,
				"stable", stable, "putinnum", putinnum);
	}

	public void insertWarmup(String shotballnum, String dribblenum, String putinnum, String stime,
			String endtime, String durtime) {
		// Warmup rows get the full date and time as savedate, whereas the other tables get
		// yyyy-MM-dd or a date given by the caller.
		insert("warmup", Common.getDateTime(), "putinnum", putinnum, "shotballnum", shotballnum,
				"dribblenum", dribblenum, "stime", stime, "endtime", endtime, "durtime", durtime);
	}

	public void insertDekaron(String type, String issuccess, String releasetime, String opponent,
			String assists, String passball, String dirbble, String holding, String savedate, String putinnum) {
		insert("dekaron", savedate, "type", type, "issuccess", issuccess, "releasetime", releasetime,
				"opponent", opponent, "assists", assists, "passball", passball, "dirbble", dirbble,
				"holding", holding, "putinnum", putinnum);
	}
}
