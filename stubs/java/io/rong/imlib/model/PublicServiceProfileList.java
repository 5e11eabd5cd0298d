package io.rong.imlib.model;

import java.util.ArrayList;

/** Stand-in for the RongCloud IMLib class PublicServiceProfileList, which is not served: the public service accounts (none are rebuilt). */
public class PublicServiceProfileList {
    private final ArrayList<PublicServiceProfile> publicServiceData = new ArrayList<PublicServiceProfile>();

    public ArrayList<PublicServiceProfile> getPublicServiceData() {
        return publicServiceData;
    }
}
