/*
 * Ordered list of key/value text pairs with a title. A lookup by position returns an empty string,
 * without throwing, when the index is at or past the size.
 */
package api;

import java.util.ArrayList;
import java.util.List;

public class KeyValueList
{
	public String title = "";
	List entries = new ArrayList();

	public void add(String key, String value)
	{
		if(entries == null) return;
		Entry e = new Entry();
		e.key = key;
		e.value = value;
		entries.add(e);
	}

	public String valueAt(int index)
	{
		// Example: with two entries, valueAt(2) returns "" while valueAt(1) returns the second
		// value.
		if(entries == null || entries.size() <= index)
			return "";
		return ((Entry)entries.get(index)).value;
	}
	
	public String keyAt(int index)
	{
		if(entries == null || entries.size() <= index)
			return "";
		return ((Entry)entries.get(index)).key;
	}
	
	public int size()
	{
		if(entries == null)
			return 0;
		return entries.size();
	}
	
	class Entry
	{
		String key = "";
		String value = "";
	}
}
