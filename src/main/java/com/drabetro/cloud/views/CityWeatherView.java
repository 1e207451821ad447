/*
 * A TextView that shows either the city name alone or the name with weather and degrees. Each
 * setter replaces the text set by the other.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.WeatherEntity;

/**
 * The chosen city and its weather, in one line.
 */
public class CityWeatherView extends TextView {
    public CityWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCity(CityEntity.CityGroup.City city) {
        setText(city.getName());
    }

    public void setWeather(WeatherEntity weather, String cityName) {
        // The parts are joined by single spaces: name "A", weather "Sunny" and degrees "20" give
        // "A Sunny 20".
        setText(cityName + " " + weather.getWeather() + " " + weather.getDegrees());
    }
}
