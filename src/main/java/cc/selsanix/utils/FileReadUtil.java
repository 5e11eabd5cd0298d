package cc.selsanix.utils;

import android.content.Context;

import cc.selsanix.datacenter.model.CountryInfo;
import cc.selsanix.datacenter.model.LanguageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The country and language lists shipped in assets/country.json and assets/language.json, read
 * once and kept.
 */
public class FileReadUtil {
    private static ArrayList<CountryInfo> countries;
    private static List<LanguageInfo> languages;

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "[]";
        } catch (IOException e) {
            return "[]";
        }
    }

    public static synchronized ArrayList<CountryInfo> readCountryList(Context context) {
        if (countries == null) {
            countries = new ArrayList<>(JsonUtils.parseList(readAsset(context, "country.json"), CountryInfo.class));
        }
        return countries;
    }

    /**
     * The country of the code (case ignored). An unknown or empty code gives a country named by
     * the code itself, so callers can always show getName().
     */
    public static CountryInfo getCountryInfo(Context context, String code) {
        for (CountryInfo info : readCountryList(context)) {
            if (info.getC().equalsIgnoreCase(code)) return info;
        }
        CountryInfo unknown = new CountryInfo();
        unknown.setC(code == null ? "" : code);
        unknown.setName(unknown.getC());
        return unknown;
    }

    /**
     * The language whose language id or English name is key, or null.
     */
    public static LanguageInfo getLanguageInfo(Context context, String key) {
        synchronized (FileReadUtil.class) {
            if (languages == null) {
                languages = JsonUtils.parseList(readAsset(context, "language.json"), LanguageInfo.class);
            }
        }
        for (LanguageInfo info : languages) {
            if (key != null && (key.equals(info.getLanguage_id()) || key.equalsIgnoreCase(info.getEn_name()))) {
                return info;
            }
        }
        return null;
    }
}
