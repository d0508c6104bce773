/*
 * Declares an activity that adds nothing beyond what BaseActivity provides.
 */
package com.oblemex.activity.payment;

import com.oblemex.activity.main.BaseActivity;

public class PayWithCreditActivity extends BaseActivity {
}
