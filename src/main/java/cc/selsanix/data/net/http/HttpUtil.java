package cc.selsanix.data.net.http;

import cc.selsanix.net.http.client.HttpClient;

/**
 * The loopj client under its older name.
 */
public class HttpUtil extends HttpClient {
}
