/*
 * Retrofit declaration of the central server's HTTP endpoints, turned into callable requests by
 * the Retrofit instance from NetworkClient. setAlert posts an alert with its data in a request
 * header and yields an AlertResponse whose id is what updateAlert later takes, along with the
 * position as query parameters.
 */
package dev.dordetia.salr.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IDordetiaAPI {

    @SuppressWarnings("UnusedCallSymbol")
    @GET("/api/values")
    Call<String> getValues(
                 @Query("q") String q,
                 @Query("appid") String appid
    );

    @SuppressWarnings("UnusedCallSymbol")
    @GET("/api/values/{id}")
    Call<String> getValue(@Path("id") int value);

    /**
     * No body is read, so callers judge registration by the status code alone.
     */
    @SuppressWarnings("UnusedCallSymbol")
    @GET("/api/botonapi/{id}")
    Call<Void> getInstallation(@Path("id") String id);

    @SuppressWarnings("UnusedCallSymbol")
    @POST("/api/evento")
    Call<AlertResponse> setAlert(@Header("value") String value);

    @SuppressWarnings("UnusedCallSymbol")
    @PUT("/api/evento/{id}")
    Call<Void> updateAlert(
            @Path("id") int idAlert,
            @Query("lat") double lat,
            @Query("lon") double lon,
            @Query("acc") float acc
    );

}
