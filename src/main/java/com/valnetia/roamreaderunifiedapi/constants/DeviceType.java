/*
 * Defines the reader hardware families, each with a display name and uppercase substrings that
 * recognise the family inside a hardware description string.
 */
package com.valnetia.roamreaderunifiedapi.constants;

import java.util.Locale;

public enum DeviceType
{
	G4x("G4x/G5x"),
	RP350x("RP3xx", "RP35"),
	RP750x("RP7xx", "RP75"),
	UNKNOWN("Unknown"),
	RP450c("RP4xx", "RP45"),
	MOBY3000("MOBY3000", "MOBY-3000");

	private String displayName, hardwareMatchingStrings[];

	DeviceType(String name, String... matchingStrings)
	{
		this.displayName = name;
		hardwareMatchingStrings = new String[matchingStrings.length];

		// Store uppercase so the capitalization does not matter when matching
		for (int i = matchingStrings.length - 1; i >= 0; --i)
			hardwareMatchingStrings[i] = matchingStrings[i].toUpperCase(Locale.US);
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * This is a case-insensitive substring test. For example, "rp350x rev b" is uppercased to
	 * "RP350X REV B", which contains "RP35", so RP350x matches. Null input or no hit gives false.
	 */
	public boolean matchesHardwareType(String str)
	{
		if (str != null)
		{
			str = str.toUpperCase(Locale.US);

			if (str != null)
			{
				for (String string : hardwareMatchingStrings)
					if (str.contains(string))
						return true;
			}
		}

		return false;
	}

	/**
	 * Matches the exact constant name, not the display name. A null or unmatched name makes
	 * valueOf throw, and the catch turns that into UNKNOWN.
	 */
	public static DeviceType getEnum(String deviceType)
	{
		try
		{
			return DeviceType.valueOf(deviceType);
		}
		catch (Exception e)
		{
		}

		return UNKNOWN;
	}
}
