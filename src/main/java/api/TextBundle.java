/*
 * Four string slots that start as "" rather than null, so they can be read before being set.
 */
package api;

public class TextBundle {
	
	public String first = "";
	public String second = "";
	public String third = "";
	public String fourth = "";

}
