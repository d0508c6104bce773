/*
 * Activity that shows countries in a plain ListView and hands the pick back by writing a static
 * field on a roaming fragment and then finishing. showCountryList handles daily-roaming rates and
 * showWifiCountryList handles WiFi-device countries. Both build a name list in the same order as
 * the countries and share showList.
 */
package picker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblemex.activity.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import api.CountryItem;
import api.CountryRate;
import api.ResultWithItems;
import roaming.RoamingDailyFragment;
import roaming.RoamingWifiFragment;

/**
 * Country list for the roaming pages. The picked country is handed back through the page's
 * static field (RoamingDailyFragment.currentRate, RoamingWifiFragment.sharedResult), which the
 * page reads when it resumes.
 */
public class RoamingPickBaseActivity extends BaseActivity {

    /** Daily-roaming countries (CountryRate). */
    public void showCountryList(final ArrayList countries) {
        // Names keep the order of countries, so a tapped position indexes the same country.
        List<String> names = new ArrayList<>();
        for (Object item : countries) {
            names.add(((CountryRate) item).countryName);
        }
        showList(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before finish, so the value is already in place when control returns to the
                // roaming page.
                RoamingDailyFragment.currentRate = (CountryRate) countries.get(position);
                finish();
            }
        });
    }

    /** WiFi-device countries (CountryItem); the pick carries the country's machines. */
    public void showWifiCountryList(final ArrayList countries) {
        List<String> names = new ArrayList<>();
        for (Object item : countries) {
            names.add(((CountryItem) item).country);
        }
        showList(names, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryItem country = (CountryItem) countries.get(position);
                // The country name goes into message and the country's machines into items.
                ResultWithItems picked = new ResultWithItems();
                picked.message = country.country;
                picked.items = country.machines;
                RoamingWifiFragment.sharedResult = picked;
                finish();
            }
        });
    }

    private void showList(List<String> names, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(listener);
        // The list replaces the activity's content container.
        setContainerView(list);
    }

    /**
     * Errors get no handling on this screen.
     */
    @Override
    public void onError(String message) {
    }
}
