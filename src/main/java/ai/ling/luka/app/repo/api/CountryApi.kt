/*
 * Retrofit endpoint fetching the country code list, with no path or query parameters.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.CountryListEntity
import ai.ling.luka.app.repo.entity.LukaResponse

import io.reactivex.Observable

import retrofit2.http.GET

interface CountryApi {

    @GET("country-codes")
    fun getCountryCodes(): Observable<LukaResponse<CountryListEntity>>

}
