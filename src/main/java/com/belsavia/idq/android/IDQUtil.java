package com.belsavia.idq.android;

import android.content.Context;

import com.belsavia.idq.IDQException;
import com.belsavia.idq.IIDQProfile;
import com.belsavia.idq.idQ;

import java.util.List;

/**
 * Android entry points of the engine.
 */
public class IDQUtil {
  
  /**
   * Gives the engine the application's profile store; call before any task or profile lookup.
   */
  public static void initialize(Context context) throws IDQException {
    idQ.instance().initialize(context);
  }
  
  public static List<IIDQProfile> getProfiles(Context context) throws IDQException {
    return idQ.instance().getProfiles();
  }
}
