/*
 * Credit-card application screen on top of BaseDirectDebitFragment. onCreateView inflates the
 * layout, binds the views, and reads a CardParser and an optional saved card bundle from the
 * arguments. With the bundle, restoreCreditCardInfo prefills the number groups and expiry
 * spinners; without it, the base setupExpireSpinners fills the spinners. Pressing submit runs
 * validateInput, then submitDirectDebit with action "N", the joined number, the card code, a
 * six-character year-month expiry and directDebitInfo.authWaitingMessage as the progress text.
 */
package app.directdebit;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import api.CardParser;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.BankSpinnerAdapter;

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import java.util.Arrays;
import java.util.Calendar;

public class CreditCardDirectDebitFragment extends BaseDirectDebitFragment {
    private TextView customerIdView;
    private TextView msisdnView;

    private EditText cardNumber1Input;
    private EditText cardNumber2Input;
    private EditText cardNumber3Input;
    private EditText cardNumber4Input;
    private EditText creditCardCodeInput;

    private Spinner expireYearSpinner;
    private Spinner expireMonthSpinner;

    private CheckBox agreementCheckBox;
    private Button submitButton;
    private TextView noticeView;

    /**
     * Comes from the arguments under queryDirectDebitJsonData. onClick reads its
     * authWaitingMessage when submitting.
     */
    private CardParser directDebitInfo;
    private Context context = null;
    private Bundle creditCardInfoBundle = null;

    public CreditCardDirectDebitFragment() {
        screenName = "APP0504";
    }

    /**
     * Collects every problem into one alert and returns false if there are any. The number checks
     * are chained, so at most one number message appears: length 16 first, then ASCII-only, then a
     * first digit of 3, 4 or 5. Sixteen full-width digits pass the length check but fail the ASCII
     * check. A 16-digit ASCII number starting with 6 fails on type. The agreement checkbox is
     * checked only when no other message exists.
     */
    private boolean validateInput() {
        StringBuilder message = new StringBuilder("");

        Character[] creditCardPrefix = new Character[]{'3', '4', '5'};
        String cardNumber = getCardNumber();
        String cardCode = getCardCode();

        if (cardNumber.length() != 16) {
            message.append("信用卡卡號不正確\n");
        } else if (!AppHelper.isAscii(cardNumber)) {
            message.append("卡號不可輸入全形字\n");
        } else if (!Arrays.asList(creditCardPrefix).contains(cardNumber.charAt(0))) {
            message.append("信用卡類型不符\n");
        }

        if (cardCode.length() != 3) {
            message.append("信用卡卡片後三碼不正確\n");
        } else if (!AppHelper.isAscii(cardCode)) {
            message.append("卡片後三碼不可輸入全形字\n");
        }

        if (getExpireDate().isEmpty()) {
            message.append("請選擇信用卡有效日期\n");
        }

        if (message.toString().isEmpty() && !agreementCheckBox.isChecked()) {
            message.append("請勾選本人已詳閱及了解本服務注意事項並同意遵守\n");
        }

        if (!message.toString().isEmpty()) {
            ((BaseActivity)getActivity()).showAlert("訊息", message.toString());
            return false;
        }

        return true;
    }

    /**
     * The saved number is split into four 4-character groups only when it is exactly 16 characters
     * long; otherwise all four fields are cleared. Bundle.getInt returns 0 for a missing key, so
     * the -1 defaults become 0 and the positive-value guards skip preselection. The year list here
     * starts at the current year with no one-month shift. A saved year two ahead of now selects
     * position 2, and a saved month 7 selects position 6, which shows "07". This path never
     * installs the base year listener, so the month list always stays at twelve entries.
     */
    private void restoreCreditCardInfo() {
        String c1 = "";
        String c2 = "";
        String c3 = "";
        String c4 = "";

        if (creditCardInfoBundle != null) {
            try {
                String cardNumber = creditCardInfoBundle.getString("cno");

                if (cardNumber != null && cardNumber.length() == 16) {
                    c1 = cardNumber.substring(0, 4);
                    c2 = cardNumber.substring(4, 8);
                    c3 = cardNumber.substring(8, 12);
                    c4 = cardNumber.substring(12, 16);
                }
            } catch (Exception err) {
                // Do nothing.
            }

            int expireYear = -1;
            int expireMonth = -1;

            try {
                expireYear = creditCardInfoBundle.getInt("expire_year");
                expireMonth = creditCardInfoBundle.getInt("expire_month");
            } catch (Exception err) {
                err.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();

            int y = calendar.get(Calendar.YEAR);

            String[] years = new String[15];
            for (int i = 0; i < years.length; i++) {
                years[i] = "" + (y + i);
            }
            BankSpinnerAdapter yearSpinAdapter = new BankSpinnerAdapter(context, Arrays.asList(years));
            expireYearSpinner.setAdapter(yearSpinAdapter);

            // Set default expire year.
            if (expireYear > 0 && expireYear >= y) {
                expireYearSpinner.setSelection(expireYear - y);
            }

            String[] months = new String[12];
            for (int i = 0; i < months.length; i++) {
                months[i] = "" + String.format("%02d", i + 1);
            }
            BankSpinnerAdapter monthSpinAdapter = new BankSpinnerAdapter(context, Arrays.asList(months));
            expireMonthSpinner.setAdapter(monthSpinAdapter);

            // Set default expire month.
            if (expireMonth > 0) {
                expireMonthSpinner.setSelection(expireMonth - 1);
            }
        }

        cardNumber1Input.setText(c1 + "");
        cardNumber2Input.setText(c2 + "");
        cardNumber3Input.setText(c3 + "");
        cardNumber4Input.setText(c4 + "");
    }

    private String getCardCode() {
        return creditCardCodeInput.getText().toString().trim();
    }

    /**
     * Joins the selected year and month items. A four-digit year plus a two-digit month gives six
     * characters; any other length returns an empty string, which validateInput reports as a
     * missing expiry.
     */
    private String getExpireDate() {
        String expireDate = "";

        if (expireYearSpinner.getSelectedItem() != null)
            expireDate += expireYearSpinner.getSelectedItem().toString();

        if (expireMonthSpinner.getSelectedItem() != null)
            expireDate += expireMonthSpinner.getSelectedItem().toString();

        if (expireDate.length() != 6)
            expireDate = "";

        return expireDate;
    }

    /**
     * The four trimmed groups are joined with no separator, so validateInput's length check sees
     * their combined length.
     */
    private String getCardNumber() {
        return cardNumber1Input.getText().toString().trim() +
                cardNumber2Input.getText().toString().trim() +
                cardNumber3Input.getText().toString().trim() +
                cardNumber4Input.getText().toString().trim();
    }

    /**
     * Only the first three number groups get the focus watcher, so typing advances through them
     * and stops in the fourth. Submit clicks are routed to this fragment's onClick.
     */
    private void bindViews(View view) {
        customerIdView = (TextView)view.findViewById(R.id.customerId);
        msisdnView = (TextView)view.findViewById(R.id.msisdn);

        cardNumber1Input = (EditText)view.findViewById(R.id.cardNumber1);
        cardNumber1Input.addTextChangedListener(cardNumberWatcher);

        cardNumber2Input = (EditText)view.findViewById(R.id.cardNumber2);
        cardNumber2Input.addTextChangedListener(cardNumberWatcher);

        cardNumber3Input = (EditText)view.findViewById(R.id.cardNumber3);
        cardNumber3Input.addTextChangedListener(cardNumberWatcher);

        cardNumber4Input = (EditText)view.findViewById(R.id.cardNumber4);
        creditCardCodeInput = (EditText)view.findViewById(R.id.creditCardCode);
        expireYearSpinner = (Spinner)view.findViewById(R.id.creditCardExpireYear);
        expireMonthSpinner = (Spinner)view.findViewById(R.id.creditCardExpireMonth);

        expireYearSpinner.setSelection(0);

        submitButton = (Button)view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        agreementCheckBox = (CheckBox)view.findViewById(R.id.agreement);
        bindAgreementCheckBox(agreementCheckBox);

        noticeView = (TextView)view.findViewById(R.id.notice);
        noticeView.setText(Html.fromHtml(getNoticeText()));
    }

    /**
     * A null info leaves both fields untouched. Otherwise the displayed values come masked from
     * AppSession, not from info.
     */
    private void updateCustomerInfo(CardParser info) {
        if (info == null) {
            return;
        }

        customerIdView.setText(AppHelper.maskLast4(AppSession.custId));
        msisdnView.setText(AppHelper.maskDigits(AppSession.msisdn));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            if (validateInput()) {
                submitDirectDebit("N", getCardNumber(), getCardCode(), getExpireDate(), directDebitInfo.authWaitingMessage);
            }
        }
    }

    /**
     * context is captured first because restoreCreditCardInfo builds adapters with it. bindViews
     * must run before the restore, because the restore writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_apply_directdebit_with_creditcard, container, false);

        bindViews(view);

        Bundle bundle = getArguments();
        boolean showDefaultExpireDate = true;

        if (bundle != null) {
            if (bundle.getSerializable("queryDirectDebitJsonData") != null) {
                directDebitInfo = (CardParser) bundle.getSerializable("queryDirectDebitJsonData");
            }
            if (bundle.getBundle("credit_card_info") != null) {
                creditCardInfoBundle = bundle.getBundle("credit_card_info");
                restoreCreditCardInfo();
                showDefaultExpireDate = false;
            }
        }

        // 初始化信用卡有效日期下拉選單
        if (showDefaultExpireDate) {
            setupExpireSpinners(expireYearSpinner, expireMonthSpinner);
        }

        updateCustomerInfo(directDebitInfo);

        return view;
    }
}
