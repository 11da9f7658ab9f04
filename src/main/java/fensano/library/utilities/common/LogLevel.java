/*
 * Orders log levels by number, LOW below HIGH, with UNDEFINED marking an unset level; fromLevel
 * maps unknown numbers to HIGH.
 */
package fensano.library.utilities.common;

public enum LogLevel
{
	LOW(0), HIGH(1), UNDEFINED(2);

	private int level = -1;

	private LogLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	public static LogLevel fromLevel(int level)
	{
		for (LogLevel logLevel : values())
		{
			if (logLevel.getLevel() == level)
			{
				return logLevel;
			}
		}
		return HIGH;
	}

}
