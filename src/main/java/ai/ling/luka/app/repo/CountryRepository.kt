/*
 * Keeps the country-code list and the chosen country in memory, starting from a bundled JSON raw
 * resource that Gson parses. findDefaultCountry tries the saved choice first, then the list's
 * default region, then a built-in entity. fetchCountryList only returns the server's list; a
 * caller has to assign it to countryList before lookups use it.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.repo.api.CountryApi
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.repo.entity.CountryListEntity
import ai.ling.luka.app.repo.entity.defaultCountryEntity
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.repo.util.JsonUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.BufferedReader
import java.io.InputStreamReader

object CountryRepository {

    /**
     * countryList's initializer reads this value, so the resource is parsed when the object is
     * first initialised. use closes the stream even if parsing throws.
     */
    val defaultCountryListEntity: CountryListEntity by lazy {
        PbrApplication.instance.resources.openRawResource(R.raw.country_codes).use {
            BufferedReader(InputStreamReader(it, "UTF-8")).let {
                JsonUtils.gson.fromJson(it, CountryListEntity::class.java)
            }
        }
    }

    var countryList: CountryListEntity = defaultCountryListEntity

    var selectedCountry: CountryCodeEntity? = null

    fun saveCountry(country: CountryCodeEntity) {
        selectedCountry = country
    }

    fun findDefaultCountry(): CountryCodeEntity {
        selectedCountry?.let { return it }
        // Example: with no saved country and default_region "X", the first entry whose region is
        // "X" is returned. If no entry matches, defaultCountryEntity is returned, so the result is
        // never null.
        return countryList.country_list.find { it.region == countryList.default_region } ?: defaultCountryEntity
    }

    private val api = ApiClient.createService(CountryApi::class.java)

    fun fetchCountryList(): Observable<CountryListEntity> {
        return api.getCountryCodes()
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
