/*
 * Replaces the card on an existing automatic debit. onCreateView loads the current debit record
 * from the arguments, shows masked customer id and number, and wires the inputs through helpers
 * inherited from BaseDirectDebitFragment. onClick joins the four card-number boxes, checks the
 * number, security code and expiry, and asks for the agreement only once those pass. It then calls
 * submitDirectDebit with action "M".
 */
package app.directdebit;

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

import com.oblemex.activity.main.BaseActivity;
import com.oblemex.tstarcs.R;

import api.CardParser;
import app.util.AppHelper;
import app.util.AppSession;

/**
 * Changes the card of an existing credit-card automatic debit (action "M"). Uses the apply form;
 * the notice shows the card on file.
 */
public class ChangeDirectDebitFragment extends BaseDirectDebitFragment {

    private EditText[] cardNumberInputs;
    private EditText cardCodeInput;
    private Spinner expireYearSpinner;
    private Spinner expireMonthSpinner;
    private CheckBox agreementCheckBox;
    private Button submitButton;
    /**
     * Default record used when no argument is supplied; the notice then shows only
     * getNoticeText().
     */
    private CardParser directDebitInfo = new CardParser();

    public ChangeDirectDebitFragment() {
        // The inherited screenName for this screen.
        screenName = "APP0504";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_directdebit_with_creditcard, container, false);
        // Only a non-null Serializable under this key replaces the default; any other serializable
        // type there fails the cast.
        if (getArguments() != null && getArguments().getSerializable("queryDirectDebitJsonData") != null) {
            directDebitInfo = (CardParser) getArguments().getSerializable("queryDirectDebitJsonData");
        }

        ((TextView) view.findViewById(R.id.customerId)).setText(AppHelper.maskLast4(AppSession.custId));
        ((TextView) view.findViewById(R.id.msisdn)).setText(AppHelper.maskDigits(AppSession.msisdn));
        cardNumberInputs = new EditText[] {
                view.findViewById(R.id.cardNumber1), view.findViewById(R.id.cardNumber2),
                view.findViewById(R.id.cardNumber3), view.findViewById(R.id.cardNumber4) };
        // Only boxes 0 to 2 get the inherited cardNumberWatcher; the fourth box has none.
        for (int i = 0; i < 3; i++) {
            cardNumberInputs[i].addTextChangedListener(cardNumberWatcher);
        }
        cardCodeInput = view.findViewById(R.id.creditCardCode);
        expireYearSpinner = view.findViewById(R.id.creditCardExpireYear);
        expireMonthSpinner = view.findViewById(R.id.creditCardExpireMonth);
        setupExpireSpinners(expireYearSpinner, expireMonthSpinner);
        agreementCheckBox = view.findViewById(R.id.agreement);
        bindAgreementCheckBox(agreementCheckBox);
        submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // With a card on file, the notice starts with the card number and its expiry in brackets,
        // followed by <br/> so Html.fromHtml breaks the line before getNoticeText(); with an empty
        // cardNumber only the base notice appears.
        String current = directDebitInfo.cardNumber.isEmpty() ? ""
                : "目前扣繳信用卡：" + directDebitInfo.cardNumber + " (" + directDebitInfo.expiredDate + ")<br/>";
        ((TextView) view.findViewById(R.id.notice)).setText(Html.fromHtml(current + getNoticeText()));
        return view;
    }

    @Override
    public void onClick(View v) {
        // The fragment listens only on the submit button, but any other id returns without doing
        // anything.
        if (v.getId() != submitButton.getId()) {
            return;
        }
        // Joins the trimmed boxes in order, so four boxes of four digits give 16 characters.
        StringBuilder cardNumber = new StringBuilder();
        for (EditText input : cardNumberInputs) {
            cardNumber.append(input.getText().toString().trim());
        }
        String cardCode = cardCodeInput.getText().toString().trim();
        // Concatenates the two selected items as text: a four-character year plus a two-character
        // month gives six characters, while a missing selection adds "null" and fails the check
        // below.
        String expireDate = "" + expireYearSpinner.getSelectedItem() + expireMonthSpinner.getSelectedItem();

        // Errors accumulate one per line, so every field problem appears in a single alert.
        String message = "";
        // Only the length and AppHelper.isAscii are checked here.
        if (cardNumber.length() != 16 || !AppHelper.isAscii(cardNumber.toString())) {
            message += "信用卡卡號不正確\n";
        }
        if (cardCode.length() != 3 || !AppHelper.isAscii(cardCode)) {
            message += "信用卡卡片後三碼不正確\n";
        }
        if (expireDate.length() != 6) {
            message += "請選擇信用卡有效日期\n";
        }
        // The agreement is checked only when the fields are valid, so its message never appears
        // alongside field errors.
        if (message.isEmpty() && !agreementCheckBox.isChecked()) {
            message += "請勾選本人已詳閱及了解本服務注意事項並同意遵守\n";
        }
        if (!message.isEmpty()) {
            ((BaseActivity) getActivity()).showAlert("訊息", message);
            return;
        }
        // Sends the joined 16-character number, the code, the six-character expiry and the loaded
        // record's authWaitingMessage to the inherited submitDirectDebit.
        submitDirectDebit("M", cardNumber.toString(), cardCode, expireDate, directDebitInfo.authWaitingMessage);
    }
}
