/*
 * Extends CancelParser with two text fields, extraCode and extraText, both empty by default.
 */
package api;

public class ExtraResult extends CancelParser
{
	public String extraCode = "";
	public String extraText = "";
}
