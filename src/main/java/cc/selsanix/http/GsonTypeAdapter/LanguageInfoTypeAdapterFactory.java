/*
 * Gson adapter factory for LanguageInfo that adds no step after the base read.
 */
package cc.selsanix.http.GsonTypeAdapter;

import cc.selsanix.datacenter.model.LanguageInfo;

public class LanguageInfoTypeAdapterFactory extends ModelTypeAdapterFactory<LanguageInfo> {
    public LanguageInfoTypeAdapterFactory(Class<LanguageInfo> modelClass) {
        super(modelClass);
    }
}
