/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.privotor.academia.lite;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.privotor.academia.lite.permission.C2D_MESSAGE";
  }
}
