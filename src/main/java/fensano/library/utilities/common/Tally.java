/*
 * Mutable holder for a running count and summed total.
 */
package fensano.library.utilities.common;

public class Tally
{
	public int count = 0;
	public double total = 0;
}
