/*
 * A singleton that builds Gson instances set up for the app's models. Each one parses leniently
 * and has custom type adapter factories for users, countries, languages, groups and group members.
 */
package cc.selsanix.utils;

import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.datacenter.model.Group;
import cc.selsanix.datacenter.model.GroupMember;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.http.GsonTypeAdapter.CountryInfoTypeAdapterFactory;
import cc.selsanix.http.GsonTypeAdapter.GroupMemberTypeAdapterFactory;
import cc.selsanix.http.GsonTypeAdapter.GroupTypeAdapterFactory;
import cc.selsanix.http.GsonTypeAdapter.LanguageInfoTypeAdapterFactory;
import cc.selsanix.http.GsonTypeAdapter.UserTypeAdapterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonManager {
    private static GsonManager instance = new GsonManager();

    public static GsonManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new Gson, so callers who want to reuse one must keep it. setLenient
     * accepts relaxed JSON, such as unquoted names or single-quoted strings. Each factory is given
     * the model class it handles.
     */
    public Gson createGson() {
        return new GsonBuilder().setLenient()
                .registerTypeAdapterFactory(new UserTypeAdapterFactory(User.class))
                .registerTypeAdapterFactory(new CountryInfoTypeAdapterFactory(CountryInfo.class))
                .registerTypeAdapterFactory(new LanguageInfoTypeAdapterFactory(LanguageInfo.class))
                .registerTypeAdapterFactory(new GroupTypeAdapterFactory(Group.class))
                .registerTypeAdapterFactory(new GroupMemberTypeAdapterFactory(GroupMember.class))
                .create();
    }
}
