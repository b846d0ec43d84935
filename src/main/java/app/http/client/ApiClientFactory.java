/*
 * Builds Retrofit-backed clients for two services that share one base URL derived from the domain.
 * Each public method calls buildAdapter with its own path suffix and timeout, creates the Retrofit
 * interface from the resulting adapter, and wraps it in a client class. Every adapter gets a fresh
 * OkHttpClient that carries a SigningInterceptor built from this factory and the given signer and
 * retry policy. It also gets a Gson converter with a type adapter registered for
 * CardReaderOrderStatus.
 */
package app.http.client;

import com.evvivel.client.transport.Authorizer;
import com.evvivel.client.transport.ReauthorizeHandler;
import com.evvivel.services.http.CardAppHttp;
import com.evvivel.services.http.CardReaderOrderStatus;
import com.evvivel.services.http.MasterlockHttp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiClientFactory {
    
    String domain;
    String userAgent;
    
    public ApiClientFactory(String domain, String userAgent) {
        this.domain = domain;
        this.userAgent = userAgent;
    }
      
    /**
     * For a domain d this yields an https URL with host my.d and path /service/; the trailing
     * slash lets callers append a segment such as auth directly.
     */
    protected String baseUrl() {
        return String.format("https://%s.%s/%s/",
                             "my", this.domain, "service");
    }
    
    /**
     * The single timeout, in seconds, is applied to connect, read and write alike.
     */
    private RestAdapter buildAdapter(String baseUrl, Authorizer signer, 
            ReauthorizeHandler retryPolicy, long timeout) {

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(timeout, TimeUnit.SECONDS);
        client.setReadTimeout(timeout, TimeUnit.SECONDS);
        client.setWriteTimeout(timeout, TimeUnit.SECONDS);
        client.interceptors().add(new SigningInterceptor(this, signer, retryPolicy));

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CardReaderOrderStatus.class, new CardReaderOrderStatusAdapter(this));
        Gson gson = builder.create();

        return new RestAdapter.Builder()
            .setClient(new OkClient(client))
            .setConverter(new GsonConverter(gson))
            .setEndpoint(baseUrl)
            .build();

    }
    
    /**
     * The endpoint ends in auth and uses a 30-second timeout; paymentClient uses payments and 60
     * seconds.
     */
    public MasterlockClient masterlockClient(Authorizer signer, ReauthorizeHandler retryPolicy) {
        MasterlockHttp http = this.buildAdapter(
                baseUrl()+"auth", signer, retryPolicy, 30L)
            .create(MasterlockHttp.class);
        return new MasterlockClient(http);
    }
    
    public MasterlockClient masterlockClient() {
        return masterlockClient(null, null);
    }
    
    public PaymentClient paymentClient(Authorizer signer, ReauthorizeHandler retryPolicy) {
        CardAppHttp http = this.buildAdapter(
                baseUrl()+"payments", signer, retryPolicy, 60L)
            .create(CardAppHttp.class);
        return new PaymentClient(http);
    }


}
