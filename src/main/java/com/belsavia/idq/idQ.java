package com.belsavia.idq;

import android.content.Context;
import android.database.SQLException;

import app.storage.org.OrgInfo;
import app.storage.org.OrgRepository;
import app.storage.org.OrgStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine: the server's base URL and the registered profiles, which are kept in the app's
 * orgInfo table (profile key = orgId, organization name = orgName, timeout = timeout).
 */
public class idQ {
  
  private static final idQ instance = new idQ();
  
  /**
   * Null until initialize is called.
   */
  private OrgRepository repository;
  private String serverUrl;
  
  public static idQ instance() {
    return instance;
  }
  
  /**
   * Opens the profile store of the given context's application; IDQUtil.initialize calls it.
   */
  public synchronized void initialize(Context context) {
    repository = new OrgRepository(new OrgStore(context.getApplicationContext()));
  }
  
  public synchronized void setServerUrl(String baseUrl) {
    this.serverUrl = baseUrl;
  }
  
  /**
   * Null until setServerUrl is called.
   */
  public synchronized String getServerUrl() {
    return serverUrl;
  }
  
  public synchronized List<IIDQProfile> getProfiles() throws IDQException {
    List<IIDQProfile> profiles = new ArrayList<IIDQProfile>();
    try {
      for (OrgInfo org : store().getOrgs())
        profiles.add(new IDQProfile(org.orgId, org.orgName, Integer.parseInt(org.timeout)));
    } catch (SQLException e) {
      throw new IDQException(IDQResultCode.DATABASE_IO_ERROR, e.toString());
    }
    return profiles;
  }
  
  public synchronized void addProfile(IDQProfile profile) throws IDQException {
    OrgInfo org = new OrgInfo();
    org.orgId = profile.getProfileKey();
    org.orgName = profile.getOrganizationName();
    org.timeout = Integer.toString(profile.getTimeout());
    try {
      store().addOrg(org);
    } catch (SQLException e) {
      throw new IDQException(IDQResultCode.DATABASE_IO_ERROR, e.toString());
    }
  }
  
  /**
   * Removes every stored profile with this key; throws ORGANIZATION_NOT_FOUND if there is none.
   */
  public synchronized void removeProfile(String key) throws IDQException {
    boolean found = false;
    try {
      OrgRepository store = store();
      for (OrgInfo org : store.getOrgs()) {
        if (org.orgId.equals(key)) {
          store.deleteOrg(org);
          found = true;
        }
      }
    } catch (SQLException e) {
      throw new IDQException(IDQResultCode.DATABASE_IO_ERROR, e.toString());
    }
    if (!found)
      throw new IDQException(IDQResultCode.ORGANIZATION_NOT_FOUND, "No profile " + key);
  }
  
  private OrgRepository store() throws IDQException {
    if (repository == null)
      throw new IDQException(IDQResultCode.ENGINE_NOT_INITIALIZED, IDQResultMessage.NotInitializedMessage);
    return repository;
  }
}
