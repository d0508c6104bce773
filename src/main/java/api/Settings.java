/*
 * Serializable tree node for a setting: a title, a code, a selected flag and a raw list of
 * children.
 */
package api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Settings implements Serializable
{
	public String title = "";
	public String code = "";
	public boolean selected = false;
	public List children = new ArrayList();	
}
