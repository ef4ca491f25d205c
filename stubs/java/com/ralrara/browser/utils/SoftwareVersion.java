package com.ralrara.browser.utils;

/**
 * Stand-in for the host browser's SDK: a dotted version number; missing parts count as 0.
 */
public class SoftwareVersion {
	private final String[] parts;

	public SoftwareVersion(String version) {
		parts = version.split("\\.");
	}

	private int compareTo(SoftwareVersion other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int difference = part(i) - other.part(i);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	private int part(int i) {
		return i < parts.length ? Integer.parseInt(parts[i]) : 0;
	}

	public boolean isGreaterThan(SoftwareVersion other) {
		return compareTo(other) > 0;
	}

	public boolean isLessThan(SoftwareVersion other) {
		return compareTo(other) < 0;
	}
}
