/*
 * Declares the Retrofit endpoints for a weather forecast by coordinates and for currency rates,
 * together with a shared Retrofit instance that parses JSON replies with Moshi. Interface fields
 * are implicitly static and final, so callers share this one instance.
 */
package com.fenvetor.helpush.api;

import com.fenvetor.helpush.model.FenvetorCurrencyModel;
import com.fenvetor.helpush.model.FenvetorForecastModel;

import retrofit2.Call;
import retrofit2.MoshiConverterFactory;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FenvetorAPI {
    String apiKey = "YOUR_API_KEY";

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("helpush.api.url", "https://www.app-backend.example/"))
            .addConverterFactory(MoshiConverterFactory.create())
            .build();


    /**
     * The key is joined into the path at compile time, and Retrofit appends lat, lon, lang and
     * units after it as further query parameters.
     */
    @GET("weather/?key=" + apiKey)
    Call<FenvetorForecastModel> getWeatherByCoords(@Query("lat") String lat,
                                                  @Query("lon") String lon,
                                                  @Query("lang") String lang,
                                                  @Query("units") String units);



    @GET("currency/?key=" + apiKey)
    Call<FenvetorCurrencyModel> getCurrencyRates(@Query("currency") String currency);


}
