/*
 * Checks the CPICUser inbox actions, which keep a table per login name in cmp_cpic.db. queryNews
 * replaces the stored list with the page's list, keeping the isRead and isDelete flags of ids that
 * remain, and readNews and deleteNews set those flags. unReadNews answers YES when any listed id
 * is not stored or is stored neither read nor deleted, and NO when every listed id is read or
 * deleted.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H9 message inbox over SqlieUtil: merge keeping isRead/isDelete, read/delete, unReadNews YES/NO. */
@RunWith(RobolectricTestRunner.class)
public class PluginInboxTest {
    /**
     * A fresh host for each test.
     */
    private PluginHost host;

    @Before
    public void setUp() {
        host = PluginHost.start();
    }

    /**
     * One object per id, with title and message built from the id, so a merged row can be matched
     * to the list it came from.
     */
    private static String news(String... ids) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.put(new JSONObject().put("id", id).put("title", "t" + id).put("message", "m" + id)
                    .put("pushPlateform", "baidu").put("pushTime", "20260101"));
        }
        return list.toString();
    }

    private String unRead(String login, String... ids) throws Exception {
        // unReadNews answers a JSON object, and only its unReadNews field is checked.
        return new JSONObject(host.call(Status.OK, "CPICUser", "unReadNews", login, news(ids))).getString("unReadNews");
    }

    @Test
    public void queryNewsMergesTheListKeepingReadAndDeleteFlags() throws Exception {
        JSONArray first = new JSONArray(host.call(Status.OK, "CPICUser", "queryNews", "zhang", news("a1", "a2", "007")));
        assertEquals(3, first.length());
        // New ids start with isRead NO.
        assertEquals("NO", first.getJSONObject(0).getString("isRead"));
        assertEquals("true", host.call(Status.OK, "CPICUser", "readNews", "zhang", "a1"));
        assertEquals("true", host.call(Status.OK, "CPICUser", "readNews", "zhang", "a2"));
        assertEquals("true", host.call(Status.OK, "CPICUser", "deleteNews", "zhang", "007"));

        // This list drops a2 and adds b3: a1 keeps its read flag, 007 keeps its delete flag, b3
        // starts clear, and rows follow the new list's order and titles.
        JSONArray merged = new JSONArray(host.call(Status.OK, "CPICUser", "queryNews", "zhang", news("a1", "007", "b3")));
        assertEquals("a1 YES NO, 007 NO YES, b3 NO NO, ", flags(merged));
        assertEquals("tb3", merged.getJSONObject(2).getString("title"));
        // a2 was left out of that list, so its row and flags are gone
        assertEquals("a2 NO NO, ", flags(new JSONArray(host.call(Status.OK, "CPICUser", "queryNews", "zhang", news("a2")))));
    }

    private static String flags(JSONArray list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            sb.append(o.getString("id")).append(' ').append(o.getString("isRead")).append(' ').append(o.getString("isDelete")).append(", ");
        }
        return sb.toString();
    }

    @Test
    public void unReadNewsAnswersYesOrNo() throws Exception {
        assertEquals("YES", unRead("1lisi", "n1", "n2"));   // no table yet: stored, YES
        assertEquals("YES", unRead("1lisi", "n1"));         // stored, neither read nor deleted
        host.call(Status.OK, "CPICUser", "readNews", "1lisi", "n1");
        host.call(Status.OK, "CPICUser", "deleteNews", "1lisi", "n2");
        assertEquals("NO", unRead("1lisi", "n1", "n2"));
        assertEquals("YES", unRead("1lisi", "n1", "n9"));   // n9 is not stored
        // An empty list empties the stored table.
        host.call(Status.OK, "CPICUser", "queryNews", "1lisi", "[]");
        assertEquals("YES", unRead("1lisi", "n1"));         // table empty: n1 is not stored
    }

    @Test
    public void rowsThatCannotBeReadCountAsNone() throws Exception {
        // The table is made outside the plugin with only an id column, so its row cannot be read
        // as a message: x1 counts as not stored, giving YES, and queryNews answers it with clear
        // flags.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(host.getDatabasePath("cmp_cpic.db"), null);
        db.execSQL("CREATE TABLE \"wang\" (id VARCHAR)");
        db.execSQL("INSERT INTO \"wang\" VALUES ('x1')");
        db.close();
        assertEquals("YES", unRead("wang", "x1"));
        assertEquals("x1 NO NO, ", flags(new JSONArray(host.call(Status.OK, "CPICUser", "queryNews", "wang", news("x1")))));
    }
}
