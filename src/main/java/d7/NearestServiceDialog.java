/*
 * Dialog built in code with city and town spinners, a street field and a search button. The
 * constructor loads all cities, with their towns, from the zip-code database through ZipcodeDao
 * and fills the city spinner. Selecting a city rebuilds the town spinner. The search button reads
 * both positions, builds an Address2, dismisses the dialog and passes the address to the listener.
 */
package d7;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseHelper;
import app.data.ZipcodeDao;
import app.dialog.OnAddressSelectedListener;
import model.Address2;
import model.City;
import model.Town;

/**
 * Address search for the store map: city and district from the zip-code table, plus a street.
 * "查詢" hands an Address2 (zip code, city, district, street) to the listener.
 */
public class NearestServiceDialog extends Dialog {

    /**
     * Loaded once in the constructor; spinner positions index straight into this list and into
     * each city's towns.
     */
    private final List cities;
    private final Spinner citySpinner;
    private final Spinner townSpinner;
    private final EditText streetInput;

    public NearestServiceDialog(Activity activity, DatabaseHelper databaseHelper, final OnAddressSelectedListener listener) {
        super(activity);
        setTitle("地址查詢");
        // A database read on the calling thread, done before the dialog shows.
        cities = new ZipcodeDao(databaseHelper).loadCities();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        citySpinner = new Spinner(activity);
        townSpinner = new Spinner(activity);
        streetInput = new EditText(activity);
        streetInput.setHint("路名、門牌");
        Button searchButton = new Button(activity);
        searchButton.setText("查詢");
        layout.addView(citySpinner);
        layout.addView(townSpinner);
        layout.addView(streetInput);
        layout.addView(searchButton);
        setContentView(layout);

        // Names are added in list order, so a spinner position matches the same index in cities.
        List<String> cityNames = new ArrayList<>();
        for (Object city : cities) {
            cityNames.add(((City) city).name);
        }
        citySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, cityNames));
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new adapter replaces the previous city's towns, so the town position resets.
                List<String> townNames = new ArrayList<>();
                for (Object town : ((City) cities.get(position)).towns) {
                    townNames.add(((Town) town).name);
                }
                townSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, townNames));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cityIndex = citySpinner.getSelectedItemPosition();
                int townIndex = townSpinner.getSelectedItemPosition();
                // A spinner with no adapter or no items reports -1, e.g. before any city selection
                // has filled the towns; search then does nothing.
                if (cityIndex < 0 || townIndex < 0) {
                    return;
                }
                City city = (City) cities.get(cityIndex);
                Town town = (Town) city.towns.get(townIndex);
                Address2 address = new Address2();
                address.zip = town.zipcode;
                address.city = city.name;
                // The town name goes into state, which serves as the district field of Address2.
                address.state = town.name;
                // Trimmed; it may be empty and is still passed on.
                address.address = streetInput.getText().toString().trim();
                // Dismissed before the listener runs, so the listener may open another screen or
                // dialog.
                dismiss();
                listener.onAddressSelected(address);
            }
        });
    }
}
