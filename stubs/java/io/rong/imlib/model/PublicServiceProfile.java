package io.rong.imlib.model;

/** Stand-in for the RongCloud IMLib class PublicServiceProfile, which is not served: a public service account. */
public class PublicServiceProfile {
    private final String name;

    public PublicServiceProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
