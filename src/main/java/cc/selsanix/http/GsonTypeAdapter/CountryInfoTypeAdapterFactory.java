/*
 * Gson adapter factory for CountryInfo that adds no step after the base read.
 */
package cc.selsanix.http.GsonTypeAdapter;

import cc.selsanix.datacenter.model.CountryInfo;

public class CountryInfoTypeAdapterFactory extends ModelTypeAdapterFactory<CountryInfo> {
    public CountryInfoTypeAdapterFactory(Class<CountryInfo> modelClass) {
        super(modelClass);
    }
}
