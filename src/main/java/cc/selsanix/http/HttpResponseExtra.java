package cc.selsanix.http;

import cc.selsanix.datacenter.model.IntimacyInfo;

/**
 * The optional "extra" of the envelope.
 */
public class HttpResponseExtra {
    private IntimacyInfo intimacy_info;

    public IntimacyInfo getIntimacy_info() {
        return intimacy_info;
    }
}
