/*
 * Data holder for one notification: title, body, authorization challenge, profile key, numeric id
 * and a details token. Every field can be read through a getter and replaced through a setter, and
 * each constructor fills only some of them, leaving the rest null or 0. The notification handler
 * uses the four-argument constructor for each item of a multi-item response, so id and token stay
 * unset there.
 */
package com.belsavia.idq;

public class IDQNotification implements IIDQNotification 
{
  private String authorizationChallenge;
  private String body;
  /**
   * Defaults to 0 unless setId is called; no constructor sets it.
   */
  private int id;
  private String profileKey;
  private String retrieveDetailsToken;
  private String title;
  
  /**
   * Only the token is set; title, body, challenge and profile key stay null.
   */
  public IDQNotification(String retrieveDetailsToken)
  {
    this.retrieveDetailsToken = retrieveDetailsToken;
  }
  
  public String getAuthorizationChallenge()
  {
    return authorizationChallenge;
  }
  
  public String getBody()
  {
    return body;
  }
  
  /**
   * Returns the same field as getAuthorizationChallenge.
   */
  public String getChallenge()
  {
    return authorizationChallenge;
  }
  
  public int getId()
  {
    return id;
  }
  
  public String getProfileKey()
  {
    return profileKey;
  }
  
  public String getRetrieveDetailsToken()
  {
    return retrieveDetailsToken;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setAuthorizationChallenge(String authorizationChallenge)
  {
    this.authorizationChallenge = authorizationChallenge;
  }
  
  public void setBody(String body)
  {
    this.body = body;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  public void setProfileKey(String profileKey)
  {
    this.profileKey = profileKey;
  }
  
  public void setRetrieveDetailsToken(String retrieveDetailsToken)
  {
    this.retrieveDetailsToken = retrieveDetailsToken;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public IDQNotification(String title, String body, String authorizationChallenge, String profileKey)
  {
    this.title = title;
    this.body = body;
    this.authorizationChallenge = authorizationChallenge;
    this.profileKey = profileKey;
  }
  
  /**
   * Profile key stays null with this constructor.
   */
  public IDQNotification(String title, String body, String authorizationChallenge)
  {
    this.title = title;
    this.body = body;
    this.authorizationChallenge = authorizationChallenge;
  }
  
  public IDQNotification()
  {
    
  }
}
