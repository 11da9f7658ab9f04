package fensano.library.utilities.common;

/**
 * An age split up by PeriodFormatter.calculatePeriod: total days; whole weeks plus the days left;
 * whole months plus the weeks and days left.
 */
public class AgeInterval {
	public int totalDays = 0;
	public int weeks = 0;
	public int weekDays = 0;
	public int months = 0;
	public int monthWeeks = 0;
	public int monthDays = 0;
}
