package app.storage.org;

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
        OrgStore orgStore = this.orgStore;
        orgStore.db = orgStore.helper.getWritableDatabase();
        // id is an int, so the where clause only ever contains digits.
        orgStore.db.delete("orgInfo", "id = " + org.id, null);
        orgStore.helper.close();
    }
}
