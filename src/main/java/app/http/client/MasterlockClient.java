/*
 * Wraps the MasterlockHttp Retrofit interface in two styles. The token and email-login methods
 * call it synchronously and rethrow any RetrofitError as a checked MasterlockException. fetchMe
 * and fetchSupportKey pass adapter callbacks, so their results arrive later through a
 * MasterlockCallback. An error thrown while starting one of those calls is delivered to the same
 * callback instead of being thrown.
 */
package app.http.client;

import com.evvivel.services.entities.masterlock.SupportKey;
import com.evvivel.services.http.MasterlockHttp;

import retrofit.RetrofitError;

public class MasterlockClient {
    
    protected MasterlockHttp http;
    
    public MasterlockClient(MasterlockHttp http) {
        this.http = http;
    }
    
    public MasterlockHttp.BearerTokenResponse passwordToken(MasterlockHttp.PasswordTokenRequest request) throws MasterlockException {
        try {
            return this.http.bearerTokenFromPassword(request);
        } catch (RetrofitError error) {
            throw new MasterlockException(error);
        }
    }
    
    public MasterlockHttp.BearerTokenResponse refreshToken(MasterlockHttp.RefreshTokenRequest request) throws MasterlockException {
        try {
            return this.http.bearerTokenFromRefresh(request);
        } catch (RetrofitError error) {
            throw new MasterlockException(error);
        }
    }
    
    public MasterlockHttp.BearerTokenResponse superadminToken(MasterlockHttp.SuperadminTokenRequest request) throws MasterlockException {
        try {
            return this.http.bearerTokenFromSuperadmin(request);
        } catch (RetrofitError error) {
            throw new MasterlockException(error);
        }
    }
    
    /**
     * Unlike the other token methods, which return the response directly, this one unwraps the
     * token from the response field of the returned wrapper.
     */
    public MasterlockHttp.BearerTokenResponse emailTokenLogin(String email, String code, String referrerUri) throws MasterlockException {
        try {
            return this.http.bearerTokenFromEmailToken(email, code, referrerUri).response;
        } catch (RetrofitError error) {
            throw new MasterlockException(error);
        }
    }
    
    public void requestEmailLogin(String email) throws MasterlockException {
        try {
            this.http.requestEmailLogin(email, "");
        } catch (RetrofitError error) {
            throw new MasterlockException(error);
        }
    }
    
    /**
     * When cb is null, both this method and MeCallback swallow every outcome, so the request still
     * goes out but its result is lost.
     */
    public void fetchMe(MasterlockCallback<MasterlockHttp.MeResponse> cb) {
        try {
            this.http.me(new MeCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new MasterlockException(error));
            }
        }
    }
    
    /**
     * languageCode is forwarded as is, and SupportKeyCallback unwraps the key before cb sees it.
     */
    public void fetchSupportKey(String languageCode, MasterlockCallback<SupportKey> cb) {
        try {
            this.http.generateSupportKey(true, languageCode, "", new SupportKeyCallback(this, cb));
        } catch (RetrofitError error) {
            if (cb != null) {
                cb.onFailure(new MasterlockException(error));
            }
        }
    }
    
}
