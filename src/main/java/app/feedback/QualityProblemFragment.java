/*
 * Collects a signal-quality problem report: contact fields, a two-level category, signal type and
 * strength, and a location given by city and area spinners plus an address. Cities and towns come
 * from a local zipcode database through ZipcodeDao. Categories, signal types and strengths come
 * from the shared AppHelper.categoryResponse cache or, when that is empty, from a fetch handled in
 * onResponse. Each spinner position later indexes the same list its adapter was built from. On
 * submit, validate runs, and only if it passes does buildRequest turn the selections into a
 * SubmitRequest with requestType 1.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblemex.activity.customerservice.contactus.ContactUsActivity;
import com.oblemex.tstarcs.R;
import com.oblemex.view.TstarTabView;

import api.BitmapHolder;
import api.CategoryListResponse;
import api.NameValue;
import api.NoticeData;
import api.TextInfo;

import model.City;
import model.Town;

import net.HttpResult;

import app.adapter.SpinnerItemAdapter;
import app.adapter.SpinnerTextAdapter;
import app.data.DatabaseHelper;
import app.data.ZipcodeDao;
import app.util.AppHelper;
import app.util.AppSession;
import app.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class QualityProblemFragment extends BaseFeedbackFragment {
    private EditText nameInput;
    private EditText cellphoneInput;
    private EditText telAreaDayInput;
    private EditText telNumberDayInput;
    private EditText telExtDayInput;
    private EditText telAreaNightInput;
    private EditText telNumberNightInput;
    private EditText emailInput;
    private Spinner suggestionTypeMainSpinner;
    private Spinner suggestionTypeSubSpinner;
    private Spinner signalTypeSpinner;
    private Spinner signalStrengthSpinner;
    private EditText addressInput;
    private RadioGroup addressTypeGroup;
    private View cityAreaLayout;
    private Spinner citySpinner;
    private Spinner areaSpinner;
    private EditText suggestionDescInput;
    private CheckBox privacyCheckBox;
    private Button submitButton;
    private TextView captchaRandomView;
    private View captchaView;
    private EditText captchaInput;
    /**
     * Reads city and town rows from the local database. It is created in onViewCreated.
     */
    private ZipcodeDao cityLoader;
    /**
     * Untyped list of City objects from loadCities. citySpinner positions index it directly, and
     * buildRequest reads the chosen city's towns from it.
     */
    private List cityOptions;
    /**
     * Latest captcha, set by the refresh click in bindViews and replaced on each later refresh.
     * validate compares the typed answer with its text.
     */
    private BitmapHolder captchaResult = null;

    public QualityProblemFragment() {
        screenName = "APP050902";
    }

    /**
     * Maps each spinner position back to its source list. The main position indexes netCategories
     * and the sub position indexes that category's entries. Signal type and strength index
     * lteTypes and receptionItems. City and area index cityOptions and the chosen city's towns. It
     * is called only after validate passes, and validate rejects INVALID_POSITION for all six
     * spinners, which keeps every get call here off index -1.
     */
    private SubmitRequest buildRequest() {
        SubmitRequest request = new SubmitRequest();
        request.requestType = 1;
        request.name = nameInput.getText().toString().trim();
        request.cellphone = cellphoneInput.getText().toString().trim();
        request.telAreaDay = telAreaDayInput.getText().toString().trim();
        request.telNumberDay = telNumberDayInput.getText().toString().trim();
        request.telExtDay = telExtDayInput.getText().toString().trim();
        request.telAreaNight = telAreaNightInput.getText().toString().trim();
        request.telNumberNight = telNumberNightInput.getText().toString().trim();
        request.email = emailInput.getText().toString().trim();
        request.description = suggestionDescInput.getText().toString().trim();
        int pos = suggestionTypeMainSpinner.getSelectedItemPosition();
        // The main position indexes categoryResponse.netCategories, which is the list setupMainTypes
        // built the spinner from, in the same order.
        request.mainType = ((NoticeData)AppHelper.categoryResponse.netCategories.get(pos)).name;
        pos = suggestionTypeSubSpinner.getSelectedItemPosition();
        // The sub spinner displays each entry's hint, but the request carries its value. For
        // example, main position 2 with sub position 0 sends netCategories[2].entries[0].value.
        request.subType = ((TextInfo)((NoticeData)AppHelper.categoryResponse.netCategories.get(suggestionTypeMainSpinner.getSelectedItemPosition())).entries.get(pos)).value;
        pos = signalTypeSpinner.getSelectedItemPosition();
        // Signal type and strength spinners display each pair's name, while the request carries
        // the matching value.
        request.signalType = ((NameValue)AppHelper.categoryResponse.lteTypes.get(pos)).value;
        pos = signalStrengthSpinner.getSelectedItemPosition();
        request.signalStrength = ((NameValue)AppHelper.categoryResponse.receptionItems.get(pos)).value;
        pos = citySpinner.getSelectedItemPosition();
        // City and area are read whichever address type is checked. Hiding the layout for
        // radioButton2 does not clear their selections.
        City c = (City)cityOptions.get(pos);
        request.city = c.name;
        pos = areaSpinner.getSelectedItemPosition();
        Town a = (Town)c.towns.get(pos);
        request.area = a.name;
        request.address = addressInput.getText().toString().trim();
        request.addressDetail = addressInput.getText().toString().trim();
        // The checked radio id maps to addressType 0 for radioButton1 and 1 for radioButton2. With
        // neither checked the field is left unset, a case validate rejects first.
        pos = addressTypeGroup.getCheckedRadioButtonId();
        if(pos == R.id.radioButton1) {
            request.addressType = 0;
        } else if(pos == R.id.radioButton2){
            request.addressType = 1;
        }

        return request;
    }

    /**
     * Finds every form view and wires the submit, radio-group and captcha listeners. It must run
     * before any handler reads the fields.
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
        suggestionTypeMainSpinner = parent.findViewById(R.id.suggestionTypeMain);
        suggestionTypeMainSpinner.setFocusable(true);
        suggestionTypeSubSpinner = parent.findViewById(R.id.suggestionTypeSub);
        suggestionTypeSubSpinner.setFocusable(true);
        signalTypeSpinner = parent.findViewById(R.id.signalType);
        signalTypeSpinner.setFocusable(true);
        signalStrengthSpinner = parent.findViewById(R.id.signalStrength);
        signalStrengthSpinner.setFocusable(true);

        addressInput = parent.findViewById(R.id.address);
        citySpinner = parent.findViewById(R.id.city);
        citySpinner.setFocusable(true);
        areaSpinner = parent.findViewById(R.id.area);
        areaSpinner.setFocusable(true);
        addressTypeGroup = parent.findViewById(R.id.addressType);
        cityAreaLayout = parent.findViewById(R.id.cityAreaLayout);
        // radioButton1 shows the city and area spinners. radioButton2 hides them with GONE, so
        // they take no layout space. Their adapters and selections are left as they are.
        addressTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButton1) {
                    cityAreaLayout.setVisibility(View.VISIBLE);
                } else if(checkedId == R.id.radioButton2) {
                    cityAreaLayout.setVisibility(View.GONE);
                }
            }
        });
        captchaView = parent.findViewById(R.id.captcha);
        captchaInput = parent.findViewById(R.id.captchaCheck);
        captchaRandomView = parent.findViewById(R.id.captchaRandom);
        captchaRandomView.setOnClickListener(this);
        // The simulated click runs onClick, which creates the first captcha and draws it into
        // captchaView. That view has already been found above.
        captchaRandomView.performClick();

        suggestionDescInput = parent.findViewById(R.id.suggestionDesc);
        privacyCheckBox = parent.findViewById(R.id.privacyCheckBox);

        setupPrivacyCheckBox(privacyCheckBox);
    }

    /**
     * Fills the city spinner from the database list and rebuilds the area spinner from that city's
     * towns whenever a city is reported selected. A null list returns early with no adapter, which
     * validate reports as a missing city. Until the listener fires, the area spinner has no
     * adapter and its position stays INVALID_POSITION.
     */
    private void setupCities(final List cities) {
        if(cities == null) {
            return;
        }

        SpinnerTextAdapter adapter = new SpinnerTextAdapter(getContext(), cities, R.layout.spinneritemtext_right, R.id.text1);
        citySpinner.setAdapter(adapter);
        citySpinner.setSelection(0);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                List<Town> towns = ((City)cities.get(position)).towns;
                // Each city change swaps in a fresh town adapter and resets the area to the first
                // town. An area picked for an earlier city never carries over to the new one.
                areaSpinner.setAdapter(new SpinnerItemAdapter(getContext(), towns, R.layout.spinneritemtext_right, R.id.text1));
                areaSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    /**
     * Shows each pair's name in list order, so position n stands for receptionItems[n]. There is
     * no empty check here: an empty list gives an empty adapter, whose position is
     * INVALID_POSITION and fails validate.
     */
    private void setupSignalStrengths(List<NameValue> signalStrengthOptions) {
        List<String> values = new ArrayList<>();
        for(NameValue k : signalStrengthOptions) {
            values.add(k.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, values);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        signalStrengthSpinner.setAdapter(adapter);
    }

    /**
     * Same mapping as setupSignalStrengths, applied to the signal type spinner. Its positions
     * follow lteTypes order.
     */
    private void setupSignalTypes(List<NameValue> signalTypeOptions) {
        List<String> values = new ArrayList<>();
        for(NameValue k : signalTypeOptions) {
            values.add(k.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, values);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        signalTypeSpinner.setAdapter(adapter);
    }

    /**
     * Builds the main category spinner from each category's value. Each reported main selection
     * rebuilds the sub spinner from that category's entries, using their hint text. Until the
     * first main selection is reported, the sub spinner has no adapter and its position is
     * INVALID_POSITION.
     */
    private void setupMainTypes(final List<NoticeData> mainTypes) {
        if(mainTypes.size() > 0) {
            List<String> values = new ArrayList<>();
            for(NoticeData k : mainTypes) {
                values.add(k.value);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, values);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            suggestionTypeMainSpinner.setAdapter(adapter);
            suggestionTypeMainSpinner.setSelection(0);
            suggestionTypeMainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    // When a main category has no entries, the sub spinner is emptied so its
                    // position becomes -1.
                    List<TextInfo> subTypes = mainTypes.get(position).entries;
                    if (subTypes.size() == 0) {
                        suggestionTypeSubSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, new ArrayList<String>()));
                        return;
                    }
                    List<String> items = new ArrayList<>();
                    for (TextInfo k : subTypes) {
                        items.add(k.hint);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinneritemtext_right, items);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    suggestionTypeSubSpinner.setAdapter(adapter);
                }

                @Override
                public void onNothingSelected(AdapterView parent) {

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() instanceof ContactUsActivity) {
            ContactUsActivity a = (ContactUsActivity) getActivity();
            a.bindTabView(this, (TstarTabView) view.findViewById(R.id.tabs));
        }

        bindViews(view);

        // A DatabaseHelper is created each time the view is created. The loaded cities are kept in
        // cityOptions because buildRequest indexes that list later.
        cityLoader = new ZipcodeDao(new DatabaseHelper(getContext()));
        cityOptions = cityLoader.loadCities();
        setupCities(cityOptions);

        // get categories
        CategoryListResponse categories = AppHelper.categoryResponse;
        // With no cached categories, only the fetch is started. The main type, signal type and
        // signal strength spinners are then all filled together in onResponse.
        if(categories == null) {
            requestCategories(this);
        } else {
            setupMainTypes(categories.netCategories);
            // AppHelper.categoryResponse is the same object as categories here.
            setupSignalTypes(AppHelper.categoryResponse.lteTypes);
            setupSignalStrengths(AppHelper.categoryResponse.receptionItems);
        }

        // if already logged in, use account profile
        if (AppSession.loggedIn) {
            nameInput.setText(AppSession.userName);
            cellphoneInput.setText(AppSession.msisdn);
            // if no msisdn, allow user input one
            cellphoneInput.setEnabled(AppSession.msisdn.isEmpty());
            if (AppHelper.billingProfile != null) {
                if (AppHelper.isEmailAddress(AppHelper.billingProfile.email)) {
                    emailInput.setText(AppHelper.billingProfile.email);
                }
            }
        } else {
            // When logged out, the phone field is explicitly enabled so the user can type a
            // number.
            cellphoneInput.setEnabled(true);
        }
    }

    @Override
    public void onResponse(int requestId, HttpResult result) {
        super.onResponse(requestId, result);
        hideLoading();
        // The id 5085 reply is parsed as a category list. On success it replaces the shared cache
        // and fills the main types, signal types and strengths from it. On failure the server's
        // message is shown in an alert.
        if(requestId == 5085) {
            CategoryListResponse response = new CategoryListResponse();
            response.parse(result.body);
            if(response.isSuccess()) {
                AppHelper.categoryResponse = response;
                setupMainTypes(response.netCategories);
                setupSignalTypes(AppHelper.categoryResponse.lteTypes);
                setupSignalStrengths(AppHelper.categoryResponse.receptionItems);
            } else {
                showAlert("提醒", response.message);
            }
        }
    }

    @Override
    protected boolean validate() {
        // Adds one message line per failed check, covering the contact fields, all six spinners,
        // the address type and the address text. The captcha is checked only if all of these pass.
        // For example, an unchecked address type plus an empty address gives one error with two
        // lines.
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
        if(signalTypeSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            errors += "訊號種類 不能為空白\n";
        }
        if(signalStrengthSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            errors += "訊號收訊格數 不能為空白\n";
        }
        // Main and sub share one message. The sub spinner is emptied when the chosen main category
        // has no entries, so such a category can never pass this check.
        if(suggestionTypeMainSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION || suggestionTypeSubSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            errors += "意見類別 不能為空白\n";
        }
        // NO_ID means no radio button in the group is checked.
        if(addressTypeGroup.getCheckedRadioButtonId() == View.NO_ID) {
            errors += "訊號反應地點-地址填寫方式 不能為空白\n";
        }
        // City and area are required even when radioButton2 has hidden their layout.
        if(citySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION || areaSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            errors += "訊號反應地點-縣市地區 不能為空白\n";
        }
        if(addressInput.getText().toString().trim().equals("")) {
            errors += "訊號反應地點-地址 不能為空白\n";
        }
        if(suggestionDescInput.getText().toString().trim().equals("")) {
            errors += "意見描述 不能為空白\n";
        }

        if(errors.isEmpty()) {
            // The match is exact after both sides are trimmed, so letter case must agree.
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
        // The analytics event is logged on every submit tap, before validation, so failed attempts
        // are counted too. The request is built and sent only when validate returns true.
        if(v.getId() == submitButton.getId()) {
            Analytics.track(Analytics.qualitySubmit);
            if(validate()) {
                submitRequest(buildRequest());
            }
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
        // Inflates the layout without attaching it to the container. onViewCreated then binds its
        // children.
        return inflater.inflate(R.layout.fragment_quality_problem, container, false);
    }
}
