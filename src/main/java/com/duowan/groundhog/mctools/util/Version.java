/*
 * Parses a dotted version string into four integer fields: major, minor, patch and build. parse
 * splits on dots and passes each of the first four parts to parseNumber, which yields 0 for
 * anything unreadable. Null or empty input gives all zeros and a partCount of 0.
 */
package com.duowan.groundhog.mctools.util;

public class Version {
	private Integer major = 0;
	private Integer minor = 0;
	private Integer patch = 0;
	private Integer build = 0;
	private int partCount;
	public static Version parse(String version) {
		Version v = null;
		if (version == null || version.length() == 0) {
			v = new Version();
		} else {
			v = new Version();
			// For example "1.2.b3" splits into "1", "2" and "b3", giving 1, 2 and 3 with partCount
			// 3.
			String[] parts = version.split("[.]");
			if (parts.length > 0) {
				v.setMajor(parseNumber(parts[0]));
			}
			if (parts.length > 1) {
				v.setMinor(parseNumber(parts[1]));
			}
			if (parts.length > 2) {
				v.setPatch(parseNumber(parts[2]));
			}
			if (parts.length > 3) {
				v.setBuild(parseNumber(parts[3]));
			}
			v.setPartCount(parts.length);
		}
		return v;
	}

	/**
	 * Any failure, such as "x1" or an empty part from "1..2", is swallowed and returns 0.
	 */
	private static Integer parseNumber(String s) {
		Integer number = 0;
		try {
			// a leading "b" marks a beta number
			if (s.startsWith("b")) {
				s = s.substring(1);
			}
			number = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return number;
	}
	
	public Version() {
		
	}
	
	public Integer getMajor() {
		return major;
	}

	public void setPartCount(int partCount) {
		this.partCount = partCount;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}


	public Integer getMinor() {
		return minor;
	}


	public void setMinor(Integer minor) {
		this.minor = minor;
	}


	public void setPatch(Integer patch) {
		this.patch = patch;
	}

	public void setBuild(Integer build) {
		this.build = build;
	}


}
