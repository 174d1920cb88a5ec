/*
 * Creates and migrates the app's SQLite database, which holds organisation records and
 * notification entries. SQLiteOpenHelper calls onCreate when no database file exists, which builds
 * the current schema at once. It calls onUpgrade when the stored file has a lower version, which
 * replays each missing step in turn.
 */
package app.storage.org;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Helper class for creating and managing databases */
public class OrgDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "idq_data.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing files, so a matching case
     * must be added there.
     */
    private static final int DATABASE_VERSION = 3;

    public OrgDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create a new database and tables.
     * @param db Database instance
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table orgInfo(" +
                "id integer primary key autoincrement, " +
                "trc text, " +
                "orgId text, " +
                "orgName text, " +
                "orgGroup text, " +
                "timeout text, " +
                "serverUrl text, " +
                "userOAuthId text, " +
                "userNickname text);");
        
        db.execSQL("create table notifications(" +
                "notificationId integer primary key autoincrement, " +
                "notificationToken text, " +
                "notificationNewToken text, " +
                "notificationTitle text, " +
                "notificationMessage text);");
    }

    /**
     * Handle new database versions.
     * @param db Database instance
     * @param oldVersion Old version
     * @param newVersion New version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each version after oldVersion runs once, in ascending order. From 1 to 3, case 2 adds
        // notifications and then case 3 drops pcInfo; from 2 to 3, only the drop runs.
        for (int version = oldVersion + 1; version <= newVersion; version++)
        {
            switch (version)
            {
            	case 2:
                    // Must match the notifications table in onCreate, so upgraded and freshly
                    // created databases have the same shape.
                    db.execSQL("create table notifications(" +
					        "notificationId integer primary key autoincrement, " +
                			"notificationToken text, " +
                			"notificationNewToken text, " +
                			"notificationTitle text, " +
                			"notificationMessage text);");
                	break;
            	case 3:
            		// The if exists clause keeps this step from failing when the table is absent.
            		db.execSQL("drop table if exists pcInfo");
            		break;
            }
        }
    }
}
