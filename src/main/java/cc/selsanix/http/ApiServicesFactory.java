/*
 * Builds one shared Retrofit on HttpConstants.API_BASE_URL and caches one service proxy per
 * interface. An interceptor signs every outgoing request with the token read at send time. On a
 * 401, OkHttp calls the authenticator, which goes to refresh; that method is synchronized on the
 * factory, so concurrent 401s are handled one at a time. Each request gets at most one retry,
 * either with a token another call has already refreshed or with a newly fetched one. Returning
 * null hands the 401 back to the caller.
 */
package cc.selsanix.http;

import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.common.HttpConstants;
import cc.selsanix.datacenter.model.EncryptedTokenInfo;
import cc.selsanix.http.apiservices.LoginService;
import cc.selsanix.utils.AccountManager;
import cc.selsanix.utils.GsonManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services on HttpConstants.API_BASE_URL. Every request carries the
 * language-code header and, when signed in, the access_token query parameter. A 401 answer is
 * retried once after a token refresh; when the refresh fails the account is logged out and
 * AccountManager.RefreshTokenInvalidEvent is posted.
 */
public class ApiServicesFactory {
    /**
     * Created lazily under the class lock in getFactory, so at most one factory and one OkHttp
     * client exist.
     */
    private static ApiServicesFactory factory;

    private final Retrofit retrofit;
    /**
     * Guarded by the instance lock of getApiService; refresh holds the same lock and can call
     * getApiService again because Java locks are reentrant.
     */
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized ApiServicesFactory getFactory() {
        if (factory == null) {
            factory = new ApiServicesFactory();
        }
        return factory;
    }

    private ApiServicesFactory() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is read per request, so a token saved by refresh applies to
                        // the next request without rebuilding the client. With no app instance or
                        // token, the request goes out without access_token.
                        return chain.proceed(sign(chain.request(), currentToken()));
                    }
                })
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        // OkHttp calls this for 401 answers; a returned request is sent as the
                        // retry, and null ends the call with the 401.
                        return refresh(response);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(HttpConstants.API_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonManager.getInstance().createGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getApiService(Class<T> service) {
        Object api = services.get(service);
        if (api == null) {
            api = retrofit.create(service);
            services.put(service, api);
        }
        return (T) api;
    }

    private static String currentToken() {
        return SelsaNixApp.instance == null ? null : SelsaNixApp.instance.getAccessToken();
    }

    private static Request sign(Request request, String token) {
        Request.Builder builder = request.newBuilder();
        String language = NetworkManager.getInstance().getLanguageCodeHeader();
        if (language != null) {
            // header replaces any earlier value, so signing a request twice never leaves two
            // language-code headers.
            builder.header("language-code", language);
        }
        if (token != null) {
            // setQueryParameter replaces an existing access_token, which lets a retry swap the
            // stale token for the new one instead of adding a second parameter.
            HttpUrl url = request.url().newBuilder().setQueryParameter("access_token", token).build();
            builder.url(url);
        }
        return builder.build();
    }

    /**
     * Answers a 401: a new request with a refreshed token, or null to give up.
     */
    private synchronized Request refresh(Response response) throws IOException {
        // The token actually sent is taken from the failed request, not from storage, so this
        // refresh can tell whether another call already refreshed it.
        Request request = response.request();
        String used = request.url().queryParameter("access_token");
        EncryptedTokenInfo token = SelsaNixApp.instance == null ? null : SelsaNixApp.instance.getTokenInfo();
        // Gives up when the request was unsigned, no token info is stored, this answer is already
        // the result of a retry, or the failing call is the refresh endpoint itself, which would
        // otherwise loop.
        if (used == null || token == null || response.priorResponse() != null
                || request.url().encodedPath().endsWith("oauth/refresh_token")) {
            return null;
        }
        // Example: two calls sent with token A both get a 401. The first refreshes and saves B; if
        // the stored token is no longer A when the second arrives, the second is only re-signed,
        // without a second refresh.
        if (!used.equals(token.getAccessToken())) {
            // Another call has refreshed the token meanwhile.
            return sign(request, token.getAccessToken());
        }
        EncryptedTokenInfo fresh = null;
        // Without a refresh token fresh stays null, and the code goes straight to logout.
        if (token.getRefreshToken() != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", token.getRefreshToken());
            params.put("client_id", SelsaNixApp.instance.getClientId());
            params.put("client_secret", SelsaNixApp.instance.getClientSecret());
            retrofit2.Response<HttpResponse<EncryptedTokenInfo>> answer =
                    getApiService(LoginService.class).refreshToken(params).execute();
            // Only an HTTP success whose envelope code is 0 counts; any other answer leaves fresh
            // null.
            if (answer.isSuccessful() && answer.body() != null && answer.body().getCode() == 0) {
                fresh = answer.body().getData();
            }
        }
        // A failed refresh ends the session: the account is logged out and the event is posted
        // before null is returned.
        if (fresh == null || fresh.getAccessToken() == null) {
            AccountManager.getInstance().logout();
            EventBus.getDefault().post(new AccountManager.RefreshTokenInvalidEvent());
            return null;
        }
        // Saved before re-signing, so later requests pick up the new token through currentToken.
        AccountManager.getInstance().saveToken(fresh);
        return sign(request, fresh.getAccessToken());
    }
}
