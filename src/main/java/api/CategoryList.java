/*
 * Builds two lists from response data: menu tabs from the menuTab array and categories from the
 * categories array. A category can carry one level of subcategories, because parseCategories reads
 * subCategories only from top-level items. After parsing, onParsed publishes this instance through
 * the static AppHelper.categoryList.
 */
package api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppHelper;

public class CategoryList extends BaseResponse 
{
	public List menuTabs = new ArrayList(); 
	public List categories = new ArrayList();

	private void parseCategories(JSONArray list)
	{
		if(list != null)  
		{			
			for (int j = 0; j < list.length(); j++)
			{
				JSONObject item2 = list.optJSONObject(j);
				// Array elements that aren't objects are skipped, so a list of five with one
				// string in it yields four categories.
				if(item2 == null) continue;
				Category cat = new Category();
				cat.url = item2.optString("url");
				cat.name = item2.optString("name");  
				cat.id = item2.optString("id");
				cat.type = item2.optString("type");
				
				JSONArray list3  = item2.optJSONArray("subCategories");
				if(list3 != null)
				{
					for (int k = 0; k < list3.length(); k++)
					{
						JSONObject item3 = list3.optJSONObject(k);
						if(item3 == null) continue;
						Category subCat = new Category();
						subCat.url = item3.optString("url");
						subCat.name = item3.optString("name");  
						subCat.id = item3.optString("id");
						subCat.type = item3.optString("type");
						// Children added here get no subCategories of their own, even when the
						// payload nests deeper.
						cat.subCategories.add(subCat);
					}
				}
				categories.add(cat);
			}
		}
	}

	/**
	 * Tabs use the same Category type but never read subCategories.
	 */
	private void parseMenuTabs(JSONArray list)
	{		
		if(list != null)  
		{			
			for (int j = 0; j < list.length(); j++)
			{
				JSONObject item2 = list.optJSONObject(j);
				if(item2 == null) continue;
				Category cat = new Category();
				cat.url = item2.optString("url");
				cat.name = item2.optString("name");  
				cat.id = item2.optString("id");
				cat.type = item2.optString("type");
				menuTabs.add(cat); 
			}
		}
	}

	@Override
	protected void onParsed() 
	{
		super.onParsed();
		AppHelper.categoryList = this;
	}

	@Override
	protected void parseData(Object data) 
	{
		if (data != null && data instanceof JSONObject)
		{
			JSONObject json = (JSONObject)data;			
			
			JSONArray list = json.optJSONArray("menuTab");
			parseMenuTabs(list);
			
			list = json.optJSONArray("categories");	
			parseCategories(list);
		}
	}
}
