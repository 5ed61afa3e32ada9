/*
 * Plain holder for a location's id, names, region, country and coordinates, all kept as public
 * mutable strings.
 */
package com.valrator.lockscreen.locker.lockscreen.weather;

public class WeatherLocation {
    public String id;
    public String name;
    public String region;
    public String country;
    public String latitude;
    public String longitude;
    public String displayName;
}
