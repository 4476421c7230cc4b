/*
 * Holds a uid and role name, which default to 0 and an empty string.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

public class WarVGameRolInfo {

	public int uid = 0;
	public String roleName = "";

}
