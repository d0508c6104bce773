/*
 * Alert dialog whose single action opens the app's Play Store listing through an ACTION_VIEW
 * intent; the type decides whether the user may close it without updating.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells the user that a function needs a newer app version and offers the store page. Type 1 can
 * be put off ("稍後更新"); any other type offers only the update.
 */
public class UpgradeDialog extends AlertDialog {

    public UpgradeDialog(final Context context, int type) {
        super(context);
        setTitle("版本更新");
        setMessage("此功能需更新至最新版本才能使用，請前往更新。");
        // Any type other than 1 ignores back presses and taps outside.
        setCancelable(type == 1);
        setButton(BUTTON_POSITIVE, "前往更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.oblemex.tstarcs")));
            }
        });
        if (type == 1) {
            // A null listener means this button only dismisses the dialog.
            setButton(BUTTON_NEGATIVE, "稍後更新", (DialogInterface.OnClickListener) null);
        }
    }
}
