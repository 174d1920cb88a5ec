package app.storage.org;

/** Organisation information. DTO class for orgInfo table in database. */
public class OrgInfo
{
    public int id;
    public String trc;
    public String orgId;
    public String orgName;
    public String orgGroup;
    public String timeout;
}
