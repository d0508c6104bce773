/*
 * Shows the app version on a simple screen. onCreate builds the layout immediately with no login
 * check, and the version is read once from DeviceInfo and prefixed with "V ".
 */
package com.oblemex.activity.account;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.DeviceInfo;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

public class ShowVersionDetailActivity extends BaseActivity {
  private ViewGroup container;
  private TextView versionView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onLayoutReady();
  }

  @Override
  public void onLayoutReady() {
    container = (ViewGroup) getLayoutInflater().inflate(
        R.layout.activity_member_center_show_version_detail, null);
    setContainerView(container);
    // The lookup goes through the activity rather than through container, so it must follow
    // setContainerView.
    versionView = (TextView)findViewById(R.id.version);
    versionView.setText("V " + DeviceInfo.getAppVersion());
  }
}
