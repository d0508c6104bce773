/*
 * Shows a non-cancelable, full-screen announcement built from an AnnounceInfo. It has an image
 * loaded from the picture URL, an optional button that opens a link in the browser, and a skip
 * button that saves the announcement's version through AppHelper before dismissing. The
 * constructor sets the content view before setupViews, because every findViewById depends on it.
 * setSkipListener can later replace the default skip behaviour.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.oblemex.tstarcs.R;

import api.AnnounceInfo;
import app.util.AppHelper;

public class AnnounceInfoDialog extends Dialog {

    private Context context;

    private AsyncImageView image;

    private TextView moreText;
    private TextView skipText;

    private AnnounceInfo info;

    public AnnounceInfoDialog(Context context, AnnounceInfo info) {
        super(context, R.style.fullScreenDialog);
        setContentView(R.layout.dialog_full_screen_announce_info);
        setCancelable(false);

        this.context = context;
        this.info = info;
        setupViews();
    }

    private void setupViews() {
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        moreText = findViewById(R.id.announceInfoMore);
        // The more button keeps the layout's default visibility unless both its label and its URL
        // are non-empty; these info strings must be non-null, since isEmpty is called on them
        // directly.
        if (!info.btn1Text.isEmpty() && !info.btn1Url.isEmpty()) {
            moreText.setVisibility(View.VISIBLE);
            moreText.setText(info.btn1Text);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!info.btn1Url.isEmpty())
                        AppHelper.openUrlInBrowser(context, info.btn1Url);

                }
            });
        }

        skipText = findViewById(R.id.announceInfoSkip);
        // With an empty btn2Text the skip label keeps the text defined in the layout.
        if (!info.btn2Text.isEmpty())
            skipText.setText(info.btn2Text);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The version is saved through AppHelper only when it is non-empty, but the dialog
                // closes either way.
                if (!info.ver.isEmpty())
                    AppHelper.setAnnounceInfoVer(context, info.ver);

                dismiss();
            }
        });

        image = findViewById(R.id.announceInfoImage);
        image.loadUrl(info.picUrl, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The corner radius is 10dp converted to pixels for the screen density, for example 20px
        // at density 2.
        image.setRoundedCorner(AppHelper.dpToPx(context, 10));
    }

    /**
     * Replaces the default skip listener, so the version is no longer saved and the dialog no
     * longer dismisses unless the new listener does these itself.
     */
    public void setSkipListener(View.OnClickListener listener) {
        if (skipText == null)
            return;
        skipText.setOnClickListener(listener);
    }

}
