/*
 * Shows a non-cancelable, full-screen promotional banner from a BannerItem. It has a tappable
 * image, a close control and a checkbox that suppresses the dialog for the rest of the day. Both
 * taps are logged through Analytics with the banner's link and tracking code. The image tap then
 * sends the link to AppHelper.handleDeepLink, choosing the opening mode from linkType.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.tstarcs.R;

import api.BannerItem;
import app.util.AppHelper;
import app.util.Analytics;

public class CmpDialog extends Dialog {

    private Context context;

    private AsyncImageView image;

    private TextView skipText;

    private CheckBox showCheckBox;

    private BannerItem info;

    public CmpDialog(Context context, BannerItem info) {
        super(context, R.style.fullScreenDialog);
        setContentView(R.layout.dialog_full_screen_cmp);
        setCancelable(false);

        this.context = context;
        this.info = info;
        setupViews();
    }

    private void setupViews() {
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        showCheckBox = findViewById(R.id.cmpDialogShow);

        skipText = findViewById(R.id.cmpDialogSkip);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event carries the tracking code and Y or N for the checkbox state, and
                // it is logged before the preference is written.
                Analytics.logEvent(info.linkUrl, "AA_COVER_BN_X",
                        new String[] {
                                info.trackingCode,
                                showCheckBox.isChecked() ? "Y" : "N"
                        });

                // Only a checked box is saved, so the call always passes true; closing with the
                // box unchecked leaves any earlier setting untouched.
                if (showCheckBox.isChecked())
                    AppHelper.setSkipCmpDialogToday(context, showCheckBox.isChecked());

                dismiss();
            }
        });

        image = findViewById(R.id.cmpDialogImage);
        image.loadUrl(info.imageUrl, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        image.setRoundedCorner(AppHelper.dpToPx(context, 10));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty link the tap is neither logged nor followed, so the image does
                // nothing.
                if(!info.linkUrl.isEmpty())
                    Analytics.logEvent(info.linkUrl, "AA_COVER_BN", new String[] {
                            info.trackingCode });

                if (info.linkUrl.isEmpty())
                    return;

                // linkType "1" opens in webView mode, "11" opens in browser mode, and any other
                // value passes an empty mode; linkType must be non-null because equals is called
                // on it.
                if (info.linkType.equals("1"))
                    AppHelper.handleDeepLink(context, info.linkUrl, "webView");
                else if (info.linkType.equals("11"))
                    AppHelper.handleDeepLink(context, info.linkUrl, "browser");
                else
                    AppHelper.handleDeepLink(context, info.linkUrl, "");

            }
        });

        AppHelper.cmpDialogShown = false;
    }

}
