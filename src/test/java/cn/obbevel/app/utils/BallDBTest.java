/*
 * Writes rows into balltotal, todaygrand and releasetime through BallDB under uid 7, reads each
 * back with select * and checks values by column index, so reordered columns fail the test.
 */
package cn.obbevel.app.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows written by BallDB read back in the column positions the screens read. */
@RunWith(RobolectricTestRunner.class)
public class BallDBTest {

	@Test
	public void insertsReadBackByPosition() {
		Common.ID = "7";
		BallDB db = new BallDB(RuntimeEnvironment.getApplication());
		db.insertTotalNums("3", "4", "2");
		Cursor c = db.selectSQL("select * from balltotal where uid='" + Common.ID + "' and isupload='false';");
		c.moveToFirst();
		assertEquals(Common.getDateStr() + "/3/4/2", c.getString(2) + "/" + c.getString(4) + "/" + c.getString(5) + "/" + c.getString(7));
		db.execToday("update todaygrand set shotshot = shotshot + 5,totalshot = totalshot+5 where uid='"
				+ Common.ID + "' and savedate = '" + Common.getDateStr() + "'");
		c = db.selectSQL("select * from todaygrand where uid = '" + Common.ID + "'");
		c.moveToFirst();
		// The update adds 5 to both counts, so expecting 5 means today's row already existed with
		// both at zero.
		assertEquals(Common.getDateStr() + "/5/5", c.getString(2) + "/" + c.getString(7) + "/" + c.getString(15));
		db.insertRealease(Common.TYPE_RELEASE, "speed", "power", "stable", "0.4", "t", "0", "");
		c = db.selectSQL("select * from releasetime where uid='" + Common.ID + "' and isupload='false';");
		c.moveToFirst();
		// Arguments land out of order: the fifth in column 5, the second in 6, the fourth in 8,
		// the sixth in 2.
		assertEquals("0.4/speed/stable/t", c.getString(5) + "/" + c.getString(6) + "/" + c.getString(8) + "/" + c.getString(2));
		Common.closeCursor(c);
		Common.closeDB(db);
	}
}
