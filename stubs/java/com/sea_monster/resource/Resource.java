package com.sea_monster.resource;

import android.net.Uri;

/** Stand-in for the RongCloud resource class com.sea_monster.resource.Resource, which is not served: an image address. */
public class Resource {
    private final Uri uri;

    public Resource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
