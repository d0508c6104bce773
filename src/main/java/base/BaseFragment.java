/*
 * Base fragment that is also the callback for ApiClient requests: onResult forwards to
 * onApiResult, which subclasses override. Loading indicators go through the hosting BaseActivity's
 * progress dialog, and the dialog helpers build non-cancelable AlertDialogs with fixed button
 * labels.
 */
package base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.oblemex.activity.main.BaseActivity;

import api.ResultCallback;
import net.HttpResult;

/**
 * Base of the app's fragments: receives ApiClient results, shows the host screen's progress
 * dialog and simple alert dialogs.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, ResultCallback {

    /** Page name used for tracking. */
    public String screenName = "";

    /**
     * A subclass that overrides this and still wants onApiResult called must call super.
     */
    @Override
    public void onResult(int requestId, HttpResult result) {
        onApiResult(requestId, result);
    }

    /** Subclasses handle their responses here or in onResult. */
    public void onApiResult(int requestId, HttpResult result) {
    }

    @Override
    public void onError(String fileName) {
    }

    @Override
    public void onClick(View v) {
    }

    public void showLoading(String message) {
        // A host that is not a BaseActivity, or a detached fragment whose activity is null, gets
        // no dialog, since instanceof is false for null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(message);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void showAlert(String title, String message) {
        showDialog(title, message, null);
    }

    /** One-button dialog; the listener (may be null) runs on OK. */
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // A detached fragment has no activity to build the dialog on, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("確定", listener)
                .create().show();
    }

    /**
     * Takes its own context, so unlike showDialog it works without the fragment being attached;
     * the positive button confirms, the negative cancels, and either listener may be null.
     */
    public void showConfirmDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener onConfirmed, DialogInterface.OnClickListener onCancelled) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("確定", onConfirmed)
                .setNegativeButton("取消", onCancelled)
                .create().show();
    }

    /** Starts an activity under the request code that the roaming pages answer (20480). */
    public void launchActivityForResult(Intent intent) {
        // Started through the fragment, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 20480);
    }

    public void closePage() {
        // The activity is null after detach, so the call is skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
