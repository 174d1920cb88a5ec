package app.storage.org;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Data layer providing access to the database. */
public class OrgStore
{
    public OrgDatabaseHelper helper = null;
    /**
     * Null until a caller opens it through helper.
     */
    public SQLiteDatabase db = null;
    /**
     * Listed in the same order as the orgInfo create statement.
     */
    public String[] columns = new String[]{
            "id", "trc", "orgId", "orgName", "orgGroup",
            "timeout", "serverUrl", "userOAuthId", "userNickname"};

    /**
     * Create a new OrgStore with a new database helper instance
     * @param context Application context
     */
    public OrgStore(Context context)
    {
        helper = new OrgDatabaseHelper(context);
    }
}
