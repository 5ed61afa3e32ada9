/*
 * Lets the user pick a weather location by city search, or turn on automatic location. Typing is
 * debounced: each edit replaces a pending message 1001, and 400 ms after the last edit
 * CitySearchHandler calls search. search clears the previous results and runs a CitySearchTask on
 * the thread-pool executor, which queries WoeidWeatherProvider off the main thread and fills two
 * parallel lists on return. Choosing a row stores the city's name and id, turns auto-location off
 * and schedules weather updates. finish reports RESULT_OK when the location setup changed.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherLocation;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherProvider;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherUpdateService;
import com.valrator.lockscreen.locker.lockscreen.weather.WoeidWeatherProvider;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.ztui.WeakHandler;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityActivity extends BaseLockActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private WeatherProvider weatherService;
    private boolean autoLocate;
    private String selectedCityName;
    /**
     * Parallel to cityResults: index i of both lists describes the same city, and cityNames backs
     * the list adapter.
     */
    private List<String> cityNames;
    private List<WeatherLocation> cityResults;
    private EditText searchEdit;
    private ListView resultList;
    private TextView statusText;
    private InputMethodManager inputMethodManager;
    private SwitchButton autoLocateSwitch;
    private View autoLocateLayout;
    private ImageView clearButton;
    private ArrayAdapter cityAdapter;
    private CitySearchTask searchTask;
    private CitySearchHandler searchHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weather_city);
        weatherService = new WoeidWeatherProvider(this);
        searchHandler = new CitySearchHandler(this);

        cityResults = new ArrayList<>();
        cityNames = new ArrayList<>();

        // The input method manager may stay null; selectCity checks for that before hiding the
        // keyboard.
        Object inputObj = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputObj != null) {
            inputMethodManager = (InputMethodManager) inputObj;
        }

        searchEdit = (EditText) findViewById(R.id.search_editview);
        clearButton = (ImageView) findViewById(R.id.close_search_image);
        resultList = (ListView) findViewById(R.id.search_listview);
        autoLocateLayout = findViewById(R.id.auto_locate_layout);
        autoLocateSwitch = (SwitchButton) findViewById(R.id.auto_locate);
        statusText = (TextView) findViewById(R.id.search_statu_text);

        clearButton.setOnClickListener(this);
        autoLocateLayout.setOnClickListener(this);
        // Read once with a default of true and never updated afterwards; finish compares it with
        // the current preference to detect a change.
        autoLocate = appPreferences.getBoolean("WEATHER_AUTO_LOCATION", true);
        autoLocateSwitch.setChecked(autoLocate);
        autoLocateSwitch.setOnCheckedChangeListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Debounce: only search once typing pauses
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    searchHandler.removeMessages(1001);
                    searchHandler.sendMessageDelayed(searchHandler.obtainMessage(1001, s.toString()), 400);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // The adapter shows cityNames directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        cityAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, cityNames);
        resultList.setAdapter(cityAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectCity(i);
            }
        });
    }

    /**
     * Runs on the main thread through the handler, and always resets before searching, so an empty
     * query clears the list.
     */
    public void search(String str) {
        onSelectionChanged();
        startSearch(str);
    }

    /**
     * Cancels any running search so that its results cannot overwrite the new query's, then
     * empties both lists together to keep them aligned.
     */
    private void onSelectionChanged() {
        if (!(searchTask == null || searchTask.isCancelled())) {
            searchTask.cancel(true);
            searchTask = null;
        }
        cityResults.clear();
        cityNames.clear();
        cityAdapter.notifyDataSetChanged();
        setStatus("");
    }

    /**
     * Empty text only switches the icon back to search. The endsWith test skips the search
     * triggered when selectCity writes the chosen name into the box: after picking "Paris", the
     * echoed "Paris" starts no task. Any other query ending in that name is skipped too.
     */
    private void startSearch(String str) {
        if (TextUtils.isEmpty(str)) {
            clearButton.setImageResource(R.drawable.ic_search);
            return;
        }
        clearButton.setImageResource(R.drawable.ic_close);
        if (TextUtils.isEmpty(selectedCityName) || (!TextUtils.isEmpty(selectedCityName) && !str.endsWith(selectedCityName))) {
            searchTask = new CitySearchTask();
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{str});
            // The lists were just cleared, so setStatus also shows the auto-locate row while the
            // search runs.
            setStatus(getResources().getString(R.string.search_ing) + " " + str);
        }
    }

    private void setStatus(String str) {
        statusText.setText(str);
        // The auto-locate row is visible only while there are no results, so it does not sit
        // beside a filled list.
        if (cityNames.isEmpty()) {
            autoLocateLayout.setVisibility(View.VISIBLE);
        } else {
            autoLocateLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The position comes from cityNames and indexes cityResults, which relies on the two lists
     * staying aligned. Any exception, such as an index out of range, is swallowed and nothing is
     * selected.
     */
    private void selectCity(int i) {
        try {
            if (cityResults != null) {
                String str = cityResults.get(i).name;
                String str2 = cityResults.get(i).id;
                if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(str2))) {
                    // Set before setText so that the search queued by the text watcher sees the
                    // new name and is skipped.
                    selectedCityName = str;
                    appPreferences.putString("WEATHER_CUSTOME_LOCATION_NAME", str);
                    appPreferences.putString("WEATHER_CUSTOME_LOCATION_ID", str2);
                    searchEdit.setText(str);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    // Unchecking fires onCheckedChanged, which stores WEATHER_AUTO_LOCATION as
                    // false.
                    autoLocateSwitch.setChecked(false);
                    setStatus("");
                    WeatherUpdateService.scheduleWeatherUpdates(this, true);
                    ToastUtils.showLongToast(this, getResources().getString(R.string.custome_locate) + " " + str);
                }
            }
        } catch (Exception e) {
        }
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only persists the flag; the autoLocate field keeps its starting value.
        if (compoundButton.getId() == R.id.auto_locate) {
            appPreferences.putBoolean("WEATHER_AUTO_LOCATION", z);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_search_image:
                // setText("") also queues a debounced search of the empty string, which clears the
                // list again and restores the search icon.
                searchEdit.setText("");
                onSelectionChanged();
                return;
            case R.id.auto_locate_layout:
                // Toggles the switch against the stored flag; the switch listener then writes the
                // new value.
                if (appPreferences.getBoolean("WEATHER_AUTO_LOCATION", true)) {
                    autoLocateSwitch.setChecked(false);
                    return;
                } else {
                    autoLocateSwitch.setChecked(true);
                    return;
                }
            default:
                return;
        }
    }

    public void finish() {
        // Returns -1 when auto-location started off and a city was picked in this visit, or when
        // the auto-location preference now differs from its value at start. For example, start on,
        // then pick a city: the pick turns the preference off, and the second test triggers.
        if ((!autoLocate && !TextUtils.isEmpty(selectedCityName)) || autoLocate != appPreferences.getBoolean("WEATHER_AUTO_LOCATION", true)) {
            setResult(-1);
        }
        super.finish();
    }

    public static class CitySearchHandler extends WeakHandler {
        public CitySearchHandler(Object obj) {
            super(obj);
        }

        /**
         * The object passed in is cast to WeatherCityActivity, and the message is ignored when
         * that object or the query string is null.
         */
        protected void handleMessage(Object obj, Message message) {
            if (obj != null) {
                switch (message.what) {
                    case 1001:
                        if (message.obj != null) {
                            ((WeatherCityActivity) obj).search((String) message.obj);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Raw AsyncTask: queryCities runs on a background thread, and onCitiesLoaded runs on the main
     * thread through onPostExecute.
     */
    private class CitySearchTask extends AsyncTask {
        protected Object doInBackground(Object[] objArr) {
            return queryCities((String[]) objArr);
        }

        protected void onPostExecute(Object obj) {
            onCitiesLoaded((List) obj);
        }

        protected List<WeatherLocation> queryCities(String... strArr) {
            // An empty query returns null without calling the provider; a null list leaves the
            // already-cleared lists empty.
            if (TextUtils.isEmpty(strArr[0])) {
                return null;
            }
            return weatherService.searchCities(strArr[0]);
        }

        protected void onCitiesLoaded(List<WeatherLocation> list) {
            super.onPostExecute(list);
            if (!isCancelled()) {
                if (list != null) {
                    cityResults.clear();
                    cityNames.clear();
                    // Skip entries without a display name, keeping results and names aligned
                    for (WeatherLocation weatherLocation : list) {
                        if (!TextUtils.isEmpty(weatherLocation.displayName)) {
                            cityResults.add(weatherLocation);
                            cityNames.add(weatherLocation.displayName);
                        }
                    }
                }
                cityAdapter.notifyDataSetChanged();
                // With no named results, for a null list as well as an empty one, the status shows
                // the "unknown" string, and the auto-locate row stays visible.
                if (cityNames.isEmpty()) {
                    setStatus(getResources().getString(R.string.unknown));
                } else {
                    setStatus("");
                }
            }
        }
    }
}
