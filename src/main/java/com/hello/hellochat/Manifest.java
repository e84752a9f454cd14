/*
 * Exposes the app's custom messaging permission name as a string constant.
 */
package com.hello.hellochat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.hs.gaygaychat.permission.C2D_MESSAGE";
  }
}
