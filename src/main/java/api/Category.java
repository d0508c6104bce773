/*
 * Node for one menu entry: url, name, id, type and a raw list of child entries.
 */
package api;

import java.util.ArrayList;
import java.util.List;

public class Category 
{
	public String url = "";
	public String name = "";
	public String id = "";
	public String type = "";
	public List subCategories = new ArrayList();
}
