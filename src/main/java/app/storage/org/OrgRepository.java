package app.storage.org;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Repository class that handles orgInfo operations */
public class OrgRepository
{
    public OrgStore orgStore;
    /**
     * Never assigned in the shown code.
     */
    public static OrgRepository instance = null;

    public OrgRepository(OrgStore orgStore)
    {
        this.orgStore = orgStore;
    }

    /**
     * Delete organisation information from the database.
     * @param org OrgInfo instance to delete from the database
     */
    public void deleteOrg(OrgInfo org)
    {
        orgStore.db = orgStore.helper.getWritableDatabase();
        // id is an int, so the where clause only ever contains digits.
        orgStore.db.delete("orgInfo", "id = " + org.id, null);
        orgStore.helper.close();
    }

    /**
     * Insert organisation information into the database.
     * @param org OrgInfo instance to store (orgId, orgName and timeout)
     */
    public void addOrg(OrgInfo org)
    {
        orgStore.db = orgStore.helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("orgId", org.orgId);
        values.put("orgName", org.orgName);
        values.put("timeout", org.timeout);
        orgStore.db.insertOrThrow("orgInfo", null, values);
        orgStore.helper.close();
    }

    /**
     * Read all organisation information from the database, in insertion order.
     * @return OrgInfo instances with id, orgId, orgName and timeout set
     */
    public List<OrgInfo> getOrgs()
    {
        orgStore.db = orgStore.helper.getReadableDatabase();
        Cursor cursor = orgStore.db.query("orgInfo", new String[]{"id", "orgId", "orgName", "timeout"},
                null, null, null, null, "id");
        List<OrgInfo> orgs = new ArrayList<>();
        while (cursor.moveToNext())
        {
            OrgInfo org = new OrgInfo();
            org.id = cursor.getInt(0);
            org.orgId = cursor.getString(1);
            org.orgName = cursor.getString(2);
            org.timeout = cursor.getString(3);
            orgs.add(org);
        }
        cursor.close();
        orgStore.helper.close();
        return orgs;
    }
}
