/*
 * Abstract base for roaming screens that hides the loading indicator after the parent fragment has
 * handled any HTTP result.
 */
package roaming;

import base.BaseFragment;
import net.HttpResult;

public abstract class BaseRoamingFragment extends BaseFragment {
    private int flags = 12288;
    public String title = "";
    public String message = "";
    public boolean loading = false;


    @Override
    public void onResult(int requestCode, final HttpResult response) {
        super.onResult(requestCode, response);
        hideLoading();
    }
}
