/*
 * Presents a full-screen guest menu made of a background image, whose URL comes from
 * AppHelper.getGuestLoginImage, and one button per TextBundle in the shared AppHelper.textBundles
 * list. Each button logs an analytics event against the hosting BaseActivity's current page. It
 * then either dismisses the dialog, for the main-page link, or hands its link to
 * AppHelper.handleDeepLink. The list is read once at construction, so later changes to textBundles
 * do not reach an open dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.tstarcs.R;
import com.oblemex.view.button.TstarButton;

import api.TextBundle;

import app.util.AppHelper;
import app.util.Analytics;
import com.oblemex.activity.main.BaseActivity;

public class GuestDialog extends Dialog {

    private Context context;

    private AsyncImageView image;
    private LinearLayout buttonList;

    public GuestDialog(Context context)
    {
        super(context, R.style.fullScreenDialog);
        this.context = context;

        // The translucent-status flag is added to the window before the content view is set,
        // letting the layout draw behind the status bar.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.dialog_guest_full_screen);
        setCancelable(false);

        initViews();
    }

    private void initViews()
    {
        image = (AsyncImageView)findViewById(R.id.dialog_guest_image);
        String imageUrl = AppHelper.getGuestLoginImage(context);
        // An empty URL skips loading, so the image view stays as the layout defines it.
        if(!imageUrl.isEmpty())
            image.loadUrl(imageUrl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        buttonList = (LinearLayout)findViewById(R.id.dialog_button_list);
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addButtons();
    }

    private void addButtons() {
        // A null or empty list adds no buttons, leaving only the image.
        if(AppHelper.textBundles != null && AppHelper.textBundles.size() > 0)
        {
            for(int k=0; k<AppHelper.textBundles.size(); k++)
            {
                final TextBundle item = (TextBundle) AppHelper.textBundles.get(k);
                // Null entries are skipped, so there can be fewer buttons than list items; for
                // example, three entries with one null give two buttons.
                if(item == null)
                    continue;

                TstarButton button = new TstarButton(context, R.attr.tstarLoginMenuButtonStyle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each button gets an 8dp bottom margin and 12dp padding on every side; if the
                // conversion throws, the button keeps its default padding and a zero bottom
                // margin.
                try {
                    params.bottomMargin = AppHelper.dpToPx(context, 8);
                    int margin = AppHelper.dpToPx(context, 12);
                    button.setPadding(margin, margin, margin, margin);
                }catch (Exception ex) {

                }

                button.setLayoutParams(params);
                button.setText(item.second);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The cast requires the dialog's context to be a BaseActivity whenever an
                        // item has a non-empty event name in fourth.
                        if(!item.fourth.isEmpty())
                            Analytics.logPageEvent(((BaseActivity)context).currentPageId, item.fourth);

                        // Only this exact string closes the dialog; every other link is handled as
                        // a deep link and the dialog stays open.
                        if(item.third.equals("tstarcs://?action=main"))
                            dismiss();
                        else
                            AppHelper.handleDeepLink(context, item.third, "");
                    }
                });

                buttonList.addView(button);
            }
        }
    }

}
