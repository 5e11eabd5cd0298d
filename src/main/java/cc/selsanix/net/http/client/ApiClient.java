package cc.selsanix.net.http.client;

/**
 * The loopj client under its older name.
 */
public class ApiClient extends HttpClient {
}
