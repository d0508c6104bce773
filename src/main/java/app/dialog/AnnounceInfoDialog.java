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
        if (!info.moreLabel.isEmpty() && !info.moreUrl.isEmpty()) {
            moreText.setVisibility(View.VISIBLE);
            moreText.setText(info.moreLabel);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!info.moreUrl.isEmpty())
                        AppHelper.openUrlInBrowser(context, info.moreUrl);

                }
            });
        }

        skipText = findViewById(R.id.announceInfoSkip);
        if (!info.skipLabel.isEmpty())
            skipText.setText(info.skipLabel);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!info.version.isEmpty())
                    AppHelper.setAnnounceInfoVer(context, info.version);

                dismiss();
            }
        });

        image = findViewById(R.id.announceInfoImage);
        image.loadUrl(info.imageUrl, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        image.setRoundedCorner(AppHelper.dpToPx(context, 10));
    }

    public void setSkipListener(View.OnClickListener listener) {
        if (skipText == null)
            return;
        skipText.setOnClickListener(listener);
    }

}
