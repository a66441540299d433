/*
 * Holds one app's label, package name, class name, type code and icon bytes, as filled in by the
 * apps cache parser.
 */
package com.belnenex.businessclient.tvremote;

public class AppInfo
{
  final AppsInfoCache cache;
  public String label;
  public String packageName;
  public String className;
  public int type;
  public byte[] icon;

  public AppInfo(AppsInfoCache cache)
  {
    this.cache = cache;
    this.label = "";
    this.packageName = "";
    this.className = "";
    this.type = 1;
    this.icon = null;
  }
}
