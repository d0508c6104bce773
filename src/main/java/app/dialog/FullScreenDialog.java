/*
 * Shows a non-cancelable, full-width dialog whose image is loaded from the URL passed in as
 * message. Callers wire up the go button and the skip area afterwards through setGoButton and
 * setSkipButton. Each setter ignores a null listener entirely, so that control keeps the text and
 * behaviour defined in the layout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.tstarcs.R;

public class FullScreenDialog extends Dialog 
{
	private AsyncImageView image;
	private Button goButton;
	private LinearLayout skipLayout;
	private TextView skipText;
	
	private String message = "";
	
	public FullScreenDialog(Context context, String message)
	{
		super(context, R.style.fullScreenDialog);
		setContentView(R.layout.dialog_full_screen);
		setCancelable(false);
		this.message = message;
		
		initViews();
	}
	
	private void initViews()
	{
		image = (AsyncImageView)findViewById(R.id.dialog_image);
		goButton = (Button)findViewById(R.id.dialog_button_go);
		skipLayout = (LinearLayout)findViewById(R.id.dialog_button_skip);
		skipText = (TextView)findViewById(R.id.dialog_textview_skip);
		
		// Width fills the screen but height wraps the content, so the dialog's height follows the
		// loaded image rather than the full screen.
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		image.loadUrl(message, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public void setGoButton(String text, View.OnClickListener listener)
	{
		if(listener == null)
			return;
		
		goButton.setOnClickListener(listener);
		// Concatenating with an empty string turns a null text into the word "null" instead of
		// throwing.
		goButton.setText(text + "");
	}
	
	public void setSkipButton(String text, View.OnClickListener listener)
	{
		if(listener == null)
			return;
		
		skipLayout.setOnClickListener(listener);
		skipText.setText(text + "");
	}
}
