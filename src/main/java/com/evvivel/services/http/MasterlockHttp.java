/*
 * Declares Retrofit endpoints for obtaining bearer tokens by password, superadmin login, refresh
 * token or email login token, for reading the current user and for generating a support key. Token
 * requests share BaseBearerTokenRequest, whose grantType each subclass constructor overwrites with
 * its own grant. Several responses wrap their payload in a response field, so callers unwrap
 * MeResponse, EmailBearerTokenResponse and SupportKeyResponse before use.
 */
package com.evvivel.services.http;

import com.google.gson.annotations.SerializedName;

import com.evvivel.services.entities.masterlock.Me;
import com.evvivel.services.entities.masterlock.SupportKey;

public interface MasterlockHttp {
    /**
     * Has no constructor of its own; each subclass fills in system, client_id and client_secret,
     * which go in every token body.
     */
    static abstract class BaseBearerTokenRequest {
        @SerializedName("grant_type")
        public String grantType = "";
        public String system;

        @SerializedName("client_id")
        public String clientId;
        @SerializedName("client_secret")
        public String clientSecret;
    }

    /**
     * Sends username and password with grant_type password to /oauth/token.
     */
    static class PasswordTokenRequest extends BaseBearerTokenRequest {
        public String username;
        public String password;
        public PasswordTokenRequest(String username, String password, String system, String clientId,
                                    String clientSecret) {
            super();
            this.username = username;
            this.password = password;
            this.system = system;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.grantType = "password";
        }
    }

    /**
     * Same password grant as PasswordTokenRequest, but keyed by email instead of username and
     * posted to /supers/oauth/token.
     */
    static class SuperadminTokenRequest extends BaseBearerTokenRequest {
        public String email;
        public String password;
        public SuperadminTokenRequest(String email, String password, String system, String clientId,
                                    String clientSecret) {
            super();
            this.email = email;
            this.password = password;
            this.system = system;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.grantType = "password";
        }
    }

    /**
     * Sends refresh_token with grant_type refresh_token to /oauth/token, the path the password
     * grant also uses.
     */
    static class RefreshTokenRequest extends BaseBearerTokenRequest {
        @SerializedName("refresh_token")
        public String refreshToken = "";
        public RefreshTokenRequest(String refreshToken, String system, String clientId, String clientSecret) {
            super();
            this.system = system;
            this.refreshToken = refreshToken;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.grantType = "refresh_token";
        }
    }

    static class MeResponse {
        public Me response;
    }

    static class BearerTokenResponse {
        public String access_token;
        public String refresh_token;
        public String token_type;
        public int expires_in;
        public String subdomain;
    }

    static class EmailBearerTokenResponse {
        public BearerTokenResponse response;
    }

    static class SupportKeyResponse {
        public SupportKey response;
    }

    /**
     * Exchanges an email login token for bearer tokens; all three values travel as query
     * parameters, and the result arrives wrapped in EmailBearerTokenResponse. Shares its path with
     * requestEmailLogin, which uses POST instead of PUT.
     */
    @retrofit.http.PUT("/api/v1/users/email_login")
    public EmailBearerTokenResponse bearerTokenFromEmailToken(
            @retrofit.http.Query("token") String token,
            @retrofit.http.Query("client_id") String clientId,
            @retrofit.http.Query("client_secret") String clientSecret);

    /**
     * Sends the address as a query parameter and the given String as the body, and returns the
     * reply as a String.
     */
    @retrofit.http.POST("/api/v1/users/email_login")
    public String requestEmailLogin(@retrofit.http.Query("email") String email,
                                    @retrofit.http.Body String response);

    @retrofit.http.POST("/oauth/token")
    public BearerTokenResponse bearerTokenFromPassword(@retrofit.http.Body PasswordTokenRequest body);

    @retrofit.http.POST("/oauth/token")
    public BearerTokenResponse bearerTokenFromRefresh(@retrofit.http.Body RefreshTokenRequest body);

    @retrofit.http.POST("/supers/oauth/token")
    public BearerTokenResponse bearerTokenFromSuperadmin(@retrofit.http.Body SuperadminTokenRequest body);

    /**
     * Returns the current user wrapped in MeResponse; Me.getAccountId and getSystemId then read
     * its first role.
     */
    @retrofit.http.GET("/api/v1/users/me")
    public MeResponse me();

    @retrofit.http.GET("/api/v1/users/me")
    public void me(retrofit.Callback<MeResponse> callback);

    /**
     * Takes the mobile flag and user agent as query parameters; the pin comes back in
     * SupportKeyResponse.response.
     */
    @retrofit.http.POST("/api/v1/support_key")
    public SupportKeyResponse generateSupportKey(@retrofit.http.Query("mobile") boolean mobile,
                                @retrofit.http.Query("user_agent") String userAgent,
                                @retrofit.http.Body String body);

    @retrofit.http.POST("/api/v1/support_key")
    public void generateSupportKey(@retrofit.http.Query("mobile") boolean mobile,
                                @retrofit.http.Query("user_agent") String userAgent,
                                @retrofit.http.Body String body,
                                retrofit.Callback<SupportKeyResponse> cb);
}
