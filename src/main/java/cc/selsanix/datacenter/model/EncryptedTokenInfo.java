/*
 * Holds the tokens and user id from the login and refresh responses, with a getter and setter for
 * each field so every value can be read or replaced on its own.
 */
package cc.selsanix.datacenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token JSON of the login and refresh calls.
 */
public class EncryptedTokenInfo extends BaseMode {
    /**
     * Gson reads and writes each field under the snake_case key in its annotation. A Java field
     * can be renamed freely, but changing an annotation value breaks parsing of that key.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("sw_token")
    private String swToken;

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }

    public long getExpiresIn() { return expiresIn; }

    public void setExpiresIn(long expiresIn) { this.expiresIn = expiresIn; }

    public String getTokenType() { return tokenType; }

    public void setTokenType(String tokenType) { this.tokenType = tokenType; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getSwToken() { return swToken; }

    public void setSwToken(String swToken) { this.swToken = swToken; }
}
