/*
 * Pairs an Android Bitmap with a text label, both empty at first.
 */
package api;

import android.graphics.Bitmap;

public class BitmapHolder 
{
	public Bitmap image = null;
	public String text = "";
}
