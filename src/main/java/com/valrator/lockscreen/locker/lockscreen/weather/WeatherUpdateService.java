/*
 * Refreshes weather data in the background and reports each outcome as a broadcast. onStartCommand
 * decides per intent whether to cancel a pending location request, ignore the call while a load
 * runs, or start a WeatherLoadTask when the 30-minute rate limit and the network allow it. The
 * task tries a custom city id, the current location, saved coordinates or a default city, then the
 * cached weather, all through a WoeidWeatherProvider. finishTask caches a result in
 * LockerApplication.sWeatherManager and stamps the update time, or schedules a retry alarm, then
 * broadcasts and stops the service; LocationUpdateListener keeps at most one single location
 * request open and re-triggers an update when a position arrives.
 */
package com.valrator.lockscreen.locker.lockscreen.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.SystemUtils;

public class WeatherUpdateService extends Service {

    /**
     * Tested against FINISHED rather than null, since a finished task stays here; only onDestroy
     * clears it, and only while it is still running.
     */
    private WeatherLoadTask loadTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_NOT_STICKY;

        // A task in PENDING or RUNNING state counts as loading; a finished one left in loadTask
        // does not block a new load.
        boolean isLoading = loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
        // The action is read without a null check, so this path needs a non-null intent.
        if (ACTION_CANCEL_LOCATION_UPDATE.equals(intent.getAction())) {
            // Cancel location update request issued for current change/update
            LocationUpdateListener.cancelLocationRequest(this);
            // Stops only when idle; while a load runs, the task's finishTask stops the service
            // instead.
            if (!isLoading) {
                stopSelf();
            }
        } else if (isLoading) {
            // Ignore new request if current update request is underway
            return START_REDELIVER_INTENT;
        } else {
            boolean forceUpdate = intent.getAction() != null &&
                    ACTION_FORCE_UPDATE.equals(intent.getAction());
            if (forceUpdate) {
                // Clearing the cached weather also empties the task's last fallback, which reads
                // sWeatherManager, for this forced run.
                LockerApplication.sWeatherManager = null;
            }

            if (shouldFetchWeather(this, forceUpdate)) {
                loadTask = new WeatherLoadTask(this);
                loadTask.execute();
                // Redelivery restarts the load if the process dies mid-fetch; finishTask stops the
                // service once the task ends.
                result = START_REDELIVER_INTENT;
            } else {
                stopSelf();
                // A skipped fetch still broadcasts, with UPDATE_TYPE_SKIPPED, so listeners get a
                // reply even when nothing was fetched.
                sendUpdateBroadcast();
                result = START_NOT_STICKY;
            }
        }

        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute; finishTask
            // then sees isCancelled() and schedules no retry, but still broadcasts
            // UPDATE_TYPE_ERROR.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent(ACTION_UPDATE_WEATHER);
        intent.putExtra(EXTRA_UPDATE_WEATHER, UPDATE_TYPE_SKIPPED);
        sendBroadcast(intent);
    }

    private boolean shouldFetchWeather(Context context, boolean forceUpdate) {
        // Rate limit requests to 30 minutes unless force update is requested
        BasedPrefs prefs = new BasedPrefs(context);
        long now = System.currentTimeMillis();
        long lastUpdate = prefs.getLong(WEATHER_LAST_UPDATE, 0);
        // With the last update at time T and now at T plus 20 minutes, now is below T plus 30
        // minutes, so the call returns false without checking the network; at T plus 31 minutes,
        // with forceUpdate, or with no stored time (0), it returns the network state.
        if (lastUpdate != 0 && now < lastUpdate + MIN_UPDATE_INTERVAL_MS && !forceUpdate) {
            return false;
        }

        return SystemUtils.isNetworkAvailable(context);
    }

    public static void scheduleWeatherUpdates(Context context, boolean debugMode) {
        if (debugMode) {
            // Update right away and start the periodic alarm one interval later
            scheduleWeatherAlarm(context, DATA_UPDATE_INTERVAL, debugMode);
        } else {
            // Set initial interval to zero -> task will be executed right away
            scheduleWeatherAlarm(context, 0, debugMode);
        }
    }

    public static void scheduleWeatherAlarm(Context context, long triggerInMillis, boolean debugMode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Wall-clock time to match AlarmManager.RTC below; a triggerInMillis of 0 lies at or
        // before the moment the alarm is set, so it fires at once.
        long triggerAt = System.currentTimeMillis() + triggerInMillis;
        if (alarmManager != null) {
            // Debug mode also starts a forced update directly, without waiting for the alarm.
            if (debugMode) {
                Intent intent = new Intent(context, WeatherUpdateService.class);
                intent.setAction(ACTION_FORCE_UPDATE);
                context.startService(intent);
            }

            // RTC does not wake the device, so a trigger that passes during sleep fires at the
            // next wakeup; the alarm then repeats every 4 hours.
            alarmManager.setRepeating(AlarmManager.RTC, triggerAt,
                    DATA_UPDATE_INTERVAL, createUpdateIntent(context, debugMode));
        }
    }

    private static PendingIntent createUpdateIntent(Context context, boolean debugMode) {
        Intent intent = new Intent(context, WeatherUpdateService.class);
        if (debugMode) {
            intent.setAction(ACTION_FORCE_UPDATE);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling
        // again moves the existing alarm instead of adding one; debug and normal intents differ by
        // action, so they count as two separate alarms.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Declared as a non-static inner class so finishTask can broadcast and stop the enclosing
     * service; the context it holds is that service.
     */
    private class WeatherLoadTask extends AsyncTask<Void, Void, WeatherInfo> {
        private Context context;
        private BasedPrefs preferences;

        public WeatherLoadTask(Context context) {
            this.context = context;
            this.preferences = new BasedPrefs(context);
        }

        @Override
        protected WeatherInfo doInBackground(Void... params) {
            WeatherProvider provider = new WoeidWeatherProvider(context);
            WeatherInfo weatherInfo = null;
            // Stored unit 0 means metric; any other value requests non-metric units.
            boolean metric = preferences.getInt("WEATHER_UNIT", 0) == 0;
            String cityId = null;
            String cityName = null;
            boolean autoLocation = preferences.getBoolean("WEATHER_AUTO_LOCATION", true);
            // With auto location on, the id stays null; with it off, an empty stored id also falls
            // through to the location lookup.
            if (!autoLocation) {
                cityId = preferences.getString("WEATHER_CUSTOME_LOCATION_ID", "");
                cityName = preferences.getString("WEATHER_CUSTOME_LOCATION_NAME", "");
            }
            if (!TextUtils.isEmpty(cityId)) {
                // We have a city id
                weatherInfo = provider.getWeatherInfoById(cityId, cityName, metric);
            } else {
                // We need to figure out where we are, so we need to use location services
                Location location = findLastKnownLocation();
                if (location != null) {
                    // We have a location fix
                    preferences.putFloat("WEATHER_LAST_LATITUDE", (float) location.getLatitude());
                    preferences.putFloat("WEATHER_LAST_LONGITUDE", (float) location.getLongitude());
                    weatherInfo = provider.getWeatherInfoByLocation(location.getLatitude(),
                            location.getLongitude(), metric);
                    if (weatherInfo != null) {
                        return weatherInfo;
                    }
                }

                // If location lookup fails or we have no current location info, fallback to the last
                // location we were at
                double lastLat = preferences.getFloat("WEATHER_LAST_LATITUDE", -1f);
                double lastLng = preferences.getFloat("WEATHER_LAST_LONGITUDE", -1f);
                // -1 marks a missing value, so both coordinates must differ from it; a stored
                // coordinate equal to -1 is handled as if never saved.
                if (lastLat != -1 && lastLng != -1) {
                    weatherInfo = provider.getWeatherInfoByLocation(lastLat, lastLng, metric);
                    if (weatherInfo != null) {
                        return weatherInfo;
                    }
                } else {
                    //default city
                    weatherInfo = provider.getWeatherInfoById("2459115", "New York", metric);
                    if (weatherInfo != null) {
                        return weatherInfo;
                    }
                }

                weatherInfo = LockerApplication.sWeatherManager;
                if (weatherInfo != null) {
                    // Refetches by the city id and name of the weather already cached in
                    // LockerApplication; after a forced update that field was cleared, so the task
                    // then returns null.
                    weatherInfo = provider.getWeatherInfoById(weatherInfo.getCityId(), weatherInfo.getCityName(), metric);
                }
            }

            // A null result here makes finishTask broadcast an error and schedule a retry.
            return weatherInfo;
        }

        @Override
        protected void onPostExecute(WeatherInfo weatherInfo) {
            deliverResult(weatherInfo);
        }

        protected void deliverResult(WeatherInfo result) {
            finishTask(result);
        }

        @Override
        protected void onCancelled() {
            finishTask(null);
        }

        /**
         * Runs on the main thread from onPostExecute or onCancelled; it always broadcasts and
         * stops the service, and it stamps the time only on success, so the 30-minute limit counts
         * from the last good fetch.
         */
        private void finishTask(WeatherInfo weather) {
            if (weather != null) {
                long now = System.currentTimeMillis();
                preferences.putLong(WeatherUpdateService.WEATHER_LAST_UPDATE, now);
                LockerApplication.sWeatherManager = weather;
            } else if (!isCancelled()) {
                // Schedule retry when we failed updating
                scheduleWeatherAlarm(context, RETRY_INTERVAL_MS, false);
            }
            Intent intent = new Intent(ACTION_UPDATE_WEATHER);
            if (weather == null) {
                intent.putExtra(EXTRA_UPDATE_WEATHER, UPDATE_TYPE_ERROR);
            } else {
                intent.putExtra(EXTRA_UPDATE_WEATHER, UPDATE_TYPE_SUCCESS);
            }

            WeatherUpdateService.this.sendBroadcast(intent);
            WeatherUpdateService.this.stopSelf();
        }

        /**
         * Try to determine the last location that was stored by Android. It's useful since we can
         * be relatively confident that this location is where the user is and should be used as the
         * final fallback if more robust location fixing fails.
         *
         * @return Current location or null if we don't have permission
         */
        private Location findLastKnownLocation() {
            try {
                LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return null;
                }

                Location locationGPS = null;
                // Without fine-location permission no cached position is read, but a fresh single
                // request may still be attempted below.
                if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    // The passive provider returns the latest position any app obtained, without
                    // starting a new request.
                    locationGPS = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                // Make sure the location is not too crude, otherwise consider it unavailable and
                // start async location update
                if (locationGPS != null) {
                    try {
                        // getAccuracy is a radius in metres, so a position with a radius above 50
                        // km is discarded.
                        if (locationGPS.getAccuracy() > 50000) {
                            locationGPS = null;
                        }
                    } catch (Exception e) {
                        return locationGPS;
                    }
                }

                // Request single location fix if we don't have a last location or it's quite old
                boolean needsNewLocation = (locationGPS == null);
                try {
                    if (locationGPS != null) {
                        // Age is measured from the position's wall-clock time; a position 12
                        // minutes old is still returned, but it also starts a fresh request
                        // because it exceeds 10 minutes.
                        long diff = System.currentTimeMillis() - locationGPS.getTime();
                        needsNewLocation = diff > MAX_LOCATION_AGE_MS;
                    }
                    if (needsNewLocation) {
                        // getBestProvider with enabledOnly true picks among enabled providers
                        // matching locationCriteria and may return null, which the empty check
                        // covers.
                        String preferredProvider = locationManager.getBestProvider(locationCriteria, true);
                        if (!TextUtils.isEmpty(preferredProvider)) {
                            LocationUpdateListener.requestLocation(context, preferredProvider);
                        }
                    }
                } catch (Exception e) {
                    // no pass
                }

                return locationGPS;
            } catch (Exception e) {
            }

            return null;
        }
    }


    // Listener and helpers for location updates; these are used when the WeatherLoadTask fails
    // to find a location fix to start a single location update. By listening to the location we
    // can trigger a second update in a matter of seconds instead of the originally scheduled
    // update hours later

    private static class LocationUpdateListener implements android.location.LocationListener {
        /**
         * At most one request is open at a time: requestLocation returns early while this is set,
         * and each path that ends a request clears it under the same class lock.
         */
        private static LocationUpdateListener activeInstance = null;

        private Context context;
        private PendingIntent timeoutIntent;

        static void requestLocation(Context context, String provider) {
            synchronized (LocationUpdateListener.class) {
                if (activeInstance != null) {
                    return;
                }

                // The listener keeps the application context, not the service, so it can outlive
                // the service that started it.
                Context applicationContext = context.getApplicationContext();

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return;
                }

                LocationUpdateListener listener = new LocationUpdateListener(applicationContext);

                // If the provider is unknown, nothing is registered and activeInstance stays null,
                // so a later call can try again.
                LocationProvider l = locationManager.getProvider(provider);
                if (l != null) {
                    // Callbacks arrive on the main looper.
                    locationManager.requestSingleUpdate(provider, listener,
                            applicationContext.getMainLooper());

                    activeInstance = listener;
                    // Five minutes later the timeout alarm starts the service with
                    // ACTION_CANCEL_LOCATION_UPDATE, which calls cancelLocationRequest if no
                    // position arrived.
                    activeInstance.scheduleTimeout();
                }
            }
        }

        static void cancelLocationRequest(Context context) {
            synchronized (LocationUpdateListener.class) {
                if (activeInstance != null) {
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    locationManager.removeUpdates(activeInstance);
                    activeInstance.cancelTimeout();
                    activeInstance = null;
                }
            }
        }

        private LocationUpdateListener(Context context) {
            this.context = context;
        }

        private void scheduleTimeout() {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                Intent intent = new Intent(context, WeatherUpdateService.class);
                intent.setAction(ACTION_CANCEL_LOCATION_UPDATE);
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent, so only the
                // newest timeout stays live, and FLAG_ONE_SHOT allows it to be sent once.
                timeoutIntent = PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

                // ELAPSED_REALTIME counts from boot, so a change to the wall clock does not move
                // the timeout.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + LOCATION_TIMEOUT_MS, timeoutIntent);
            }
        }

        private void cancelTimeout() {
            if (timeoutIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(timeoutIntent);
                }
                timeoutIntent = null;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (LocationUpdateListener.class) {
                // Remove timeout and start update immediately
                WeatherUpdateService.scheduleWeatherAlarm(context, 0, false);
                cancelTimeout();
                activeInstance = null;
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            // Only OUT_OF_SERVICE ends the request early; other status changes keep waiting for a
            // position or the timeout.
            if (i == LocationProvider.OUT_OF_SERVICE) {
                synchronized (LocationUpdateListener.class) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        // Unregistered here but not in onLocationChanged, because
                        // requestSingleUpdate drops the listener by itself after delivering one
                        // position.
                        locationManager.removeUpdates(this);
                    }
                    // Remove timeout and start update immediately
                    WeatherUpdateService.scheduleWeatherAlarm(context, 0, false);
                    cancelTimeout();
                    activeInstance = null;
                }
            }
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Shared by getBestProvider calls: low power, coarse accuracy and no providers that cost
     * money.
     */
    private static final Criteria locationCriteria = new Criteria();
    static {
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setCostAllowed(false);
    }

    private static final String WEATHER_LAST_UPDATE = "WEATHER_LAST_UPDATE";
    private static final long MAX_LOCATION_AGE_MS = 10 * 60 * 1000; // wait 10 minutes max
    private static final long LOCATION_TIMEOUT_MS = 5 * 60 * 1000; // wait 5 minutes for a single fix
    /**
     * Both 30 minutes, that is 1,800,000 ms; DATA_UPDATE_INTERVAL below is 4 hours, 14,400,000 ms.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 30 * 60 * 1000;
    private static final long RETRY_INTERVAL_MS = 30 * 60 * 1000;
    private static final long DATA_UPDATE_INTERVAL = 4 * 60 * 60 * 1000L;

    private static final String ACTION_CANCEL_LOCATION_UPDATE = "ACTION_CANCEL_LOCATION_UPDATE";
    private static final String ACTION_FORCE_UPDATE = "ACTION_FORCE_UPDATE";

    /**
     * The broadcast is implicit, carrying only this action, so any receiver registered for it gets
     * every result.
     */
    private static final String ACTION_UPDATE_WEATHER = "ACTION_UPDATE_WEATHER";
    private static final String EXTRA_UPDATE_WEATHER = "EXTRA_UPDATE_WEATHER";
    /**
     * Values put in EXTRA_UPDATE_WEATHER; receivers compare against these numbers.
     */
    private static final int UPDATE_TYPE_SUCCESS = 1001;
    private static final int UPDATE_TYPE_ERROR = 1002;
    // Sent when no update was fetched (too recent or no network)
    private static final int UPDATE_TYPE_SKIPPED = 1003;
}
