/*
 * Collects a phone-number problem report from a form and turns the trimmed field values into a
 * SubmitRequest with requestType 0 when the submit button is clicked. onViewCreated binds the
 * views, fills the category spinner from the shared AppHelper.categoryResponse cache or starts a
 * fetch that onResponse completes, and pre-fills name, phone and email for a logged-in session. A
 * captcha is created as soon as the views are bound, by a simulated click on the refresh view, and
 * validate compares its text with the typed answer. Spinner positions and the cached category list
 * must stay aligned between setup and submit.
 */
package app.feedback;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.customerservice.contactus.ContactUsActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.TstarTabView;

import api.BitmapHolder;
import api.CategoryListResponse;
import api.NoticeData;

import net.HttpResult;

import app.util.AppHelper;
import app.util.AppSession;
import app.util.Analytics;

import java.util.ArrayList;
import java.util.List;

// APP050901
public class MsisdnProblemFragment extends BaseFeedbackFragment {
    private EditText nameInput;
    private EditText cellphoneInput;
    private EditText telAreaDayInput;
    private EditText telNumberDayInput;
    private EditText telExtDayInput;
    private EditText telAreaNightInput;
    private EditText telNumberNightInput;
    private EditText emailInput;
    private Spinner suggestionTypeSpinner;
    private EditText suggestionDescInput;
    private CheckBox privacyCheckBox;
    private Button submitButton;
    private TextView captchaRandomView;
    private View captchaView;
    private EditText captchaInput;
    /**
     * Holds the latest captcha from AppHelper.createCaptcha. bindViews sets it and each refresh
     * click replaces it, so it is non-null once the views are bound, and validate reads its text.
     */
    private BitmapHolder captchaResult = null;

    public MsisdnProblemFragment() {
        screenName = "APP050901";
    }

    /**
     * Copies each text field, trimmed of surrounding whitespace, into a new SubmitRequest tagged
     * with requestType 0. Blank fields go through as empty strings, since nothing is checked here.
     */
    private SubmitRequest buildRequest() {
        SubmitRequest request = new SubmitRequest();
        request.requestType = 0;
        request.name = nameInput.getText().toString().trim();
        request.cellphone = cellphoneInput.getText().toString().trim();
        request.telAreaDay = telAreaDayInput.getText().toString().trim();
        request.telNumberDay = telNumberDayInput.getText().toString().trim();
        request.telExtDay = telExtDayInput.getText().toString().trim();
        request.telAreaNight = telAreaNightInput.getText().toString().trim();
        request.telNumberNight = telNumberNightInput.getText().toString().trim();
        request.email = emailInput.getText().toString().trim();
        // The spinner position indexes AppHelper.categoryResponse.genCategories directly. This works
        // because setupTypes built the adapter from that same list in the same order, so the cache
        // must not be replaced between setup and submit. With no row selected (-1), typeCode stays
        // unset and validate reports the blank category.
        int pos = suggestionTypeSpinner.getSelectedItemPosition();
        if(pos != AdapterView.INVALID_POSITION && AppHelper.categoryResponse != null) {
            NoticeData t = (NoticeData) AppHelper.categoryResponse.genCategories.get(pos);
            request.typeCode = t.name;
        }
        request.description = suggestionDescInput.getText().toString().trim();
        return request;
    }

    /**
     * Looks up every form view in the inflated layout and wires the listeners. It must run before
     * any handler reads the fields, because buildRequest, validate and onClick use them without
     * null checks.
     */
    private void bindViews(View parent) {
        nameInput = parent.findViewById(R.id.name);
        cellphoneInput = parent.findViewById(R.id.cellphoneNum);
        telAreaDayInput = parent.findViewById(R.id.telAreaDay);
        telNumberDayInput = parent.findViewById(R.id.telNumberDay);
        telExtDayInput = parent.findViewById(R.id.telExtDay);
        telAreaNightInput = parent.findViewById(R.id.telAreaNight);
        telNumberNightInput = parent.findViewById(R.id.telNumberNight);
        emailInput = parent.findViewById(R.id.email);
        submitButton = parent.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        suggestionDescInput = parent.findViewById(R.id.suggestionDesc);
        suggestionTypeSpinner = parent.findViewById(R.id.suggestionType);
        // The spinner is made focusable in touch mode so that receiving focus opens its list. The
        // listener hides the soft keyboard first, then performs a click on the spinner.
        suggestionTypeSpinner.setFocusable(true);
        suggestionTypeSpinner.setFocusableInTouchMode(true);
        suggestionTypeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    AppHelper.hideKeyboard(getContext(), getActivity().getCurrentFocus());
                    v.performClick();
                }
            }
        });
        privacyCheckBox = parent.findViewById(R.id.privacyCheckBox);
        captchaView = parent.findViewById(R.id.captcha);
        captchaInput = parent.findViewById(R.id.captchaCheck);
        captchaRandomView = parent.findViewById(R.id.captchaRandom);
        captchaRandomView.setOnClickListener(this);
        // The simulated click runs onClick, which creates the first captcha and draws it. This
        // lets captchaResult be set before any submit. It has to follow the captchaView lookup
        // above, because onClick draws into that view.
        captchaRandomView.performClick();
        setupPrivacyCheckBox(privacyCheckBox);
    }

    /**
     * Shows each category's value text, in list order, so position n stands for genCategories[n].
     * An empty list leaves the spinner without an adapter, so its position stays INVALID_POSITION
     * and validate reports the missing category.
     */
    private void setupTypes(final List<NoticeData> genTypes) {
        if(genTypes.size() > 0) {
            List<String> values = new ArrayList<>();
            for(NoticeData k : genTypes) {
                values.add(k.value);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, values);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            suggestionTypeSpinner.setAdapter(adapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab view in the layout is bound only when the host is ContactUsActivity. In any
        // other host it is left unbound.
        if(getActivity() instanceof ContactUsActivity) {
            ContactUsActivity a = (ContactUsActivity) getActivity();
            a.bindTabView(this, (TstarTabView) view.findViewById(R.id.tabs));
        }

        bindViews(view);

        // get categories
        CategoryListResponse categories = AppHelper.categoryResponse;
        // AppHelper.categoryResponse is a shared cache. When it is empty, the spinner is filled later
        // by onResponse once the fetch returns.
        if(categories == null) {
            requestCategories(this);
        } else {
            setupTypes(categories.genCategories);
        }

        // if already logged in, use account profile
        if (AppSession.loggedIn) {
            nameInput.setText(AppSession.userName);
            cellphoneInput.setText(AppSession.msisdn);
            // if no msisdn, allow user input one
            cellphoneInput.setEnabled(AppSession.msisdn.isEmpty());
            // Email is pre-filled only when a billing profile is loaded and its address passes the
            // same AppHelper.isEmailAddress check that validate applies.
            if (AppHelper.billingProfile != null) {
                if (AppHelper.isEmailAddress(AppHelper.billingProfile.email)) {
                    emailInput.setText(AppHelper.billingProfile.email);
                }
            }
        }
    }

    @Override
    public void onResponse(int requestId, HttpResult result) {
        super.onResponse(requestId, result);
        hideLoading();
        // Every response first goes through the base handler and hides the loading indicator. Only
        // id 5085 is parsed as a category list. On success it replaces the shared cache, which
        // QualityProblemFragment also reads, and fills the spinner. On failure the server's
        // message is shown in an alert.
        if(requestId == 5085) {
            CategoryListResponse response = new CategoryListResponse();
            response.parse(result.body);
            if(response.isSuccess()) {
                AppHelper.categoryResponse = response;
                setupTypes(response.genCategories);
            } else {
                showAlert("提醒", response.message);
            }
        }
    }

    @Override
    protected boolean validate() {
        // Adds one line per failed check to errors, so the user sees every problem at once. For
        // example, a blank name plus a malformed email gives a two-line message. The captcha is
        // compared only when every field passes, so a wrong captcha is not mentioned alongside
        // field errors.
        String errors = "";
        if(nameInput.getText().toString().trim().equals("")) {
            errors += "姓名 不能為空白\n";
        }
        if(cellphoneInput.getText().toString().trim().equals("")) {
            errors += "手機門號 不能為空白\n";
        }
        if(telAreaDayInput.getText().toString().trim().equals("")) {
            errors += "聯絡電話(日) 區碼不能為空白\n";
        }
        if(telNumberDayInput.getText().toString().trim().equals("")) {
            errors += "聯絡電話(日) 電話不能為空白\n";
        }
        String email = emailInput.getText().toString().trim();
        if(email.equals("")) {
            errors += "電子郵件 不能為空白\n";
        } else if(!AppHelper.isEmailAddress(email)){
            errors += "電子郵件 格式錯誤\n";
        }
        // INVALID_POSITION occurs while no adapter is set, either because categories have not
        // arrived or because the list was empty.
        if(suggestionTypeSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            errors += "意見類別 不能為空白\n";
        }
        if(suggestionDescInput.getText().toString().trim().equals("")) {
            errors += "意見描述 不能為空白\n";
        }

        if(errors.isEmpty()) {
            // The match is exact after both sides are trimmed. For example, " ab12 " matches a
            // captcha text "ab12", but "AB12" does not.
            if(!captchaInput.getText().toString().trim().equals(captchaResult.text.trim())) {
                showError("驗證碼錯誤，請重新輸入驗證碼");
                return false;
            }
            return true;
        } else {
            showError(errors);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are told apart by view id. The submit branch logs the analytics event and then
        // sends a request built from the current fields.
        if(v.getId() == submitButton.getId()) {
            Analytics.track(Analytics.msisdnSubmit);
            submitRequest(buildRequest());
        } else if(v.getId() == captchaRandomView.getId()) {
            // The new captcha and its image are set together, so the answer validate checks always
            // belongs to the image on screen.
            captchaResult = AppHelper.createCaptcha();
            BitmapDrawable imgDrawable = new BitmapDrawable(captchaResult.image);
            captchaView.setBackgroundDrawable(imgDrawable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container. The returned view is attached
        // for the fragment, and onViewCreated then binds its children.
        return inflater.inflate(R.layout.fragment_msisdn_problem, container, false);
    }
}
