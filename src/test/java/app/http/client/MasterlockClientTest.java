/*
 * Checks the password grant against the stub server. Correct owner credentials yield a bearer
 * token for the account's subdomain, and the XML API accepts that token. The same request with a
 * wrong password is refused with HTTP status 401.
 */
package app.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evvivel.android.ServerTestBase;
import com.evvivel.client.ApiFactory;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.transport.BearerAuthorizer;
import com.evvivel.services.http.MasterlockHttp;

import org.junit.Test;

public class MasterlockClientTest extends ServerTestBase {

    @Test
    public void passwordGrantIssuesTokensForTheAccount() throws Exception {
        MasterlockClient client = new ApiClientFactory(server.domainSetting(), "test").masterlockClient();
        MasterlockHttp.BearerTokenResponse token = client.passwordToken(
                new MasterlockHttp.PasswordTokenRequest(OWNER, PASSWORD, account.subdomain, "app", "secret"));
        assertEquals(account.subdomain, token.subdomain);
        EvviVelApi api = ApiFactory.create(token.subdomain, server.domainSetting() + "/api/xml", "test");
        // Only the issued access token authorizes this API, so getting the owner's email back as
        // the current staff member proves the token belongs to the owner.
        api.setConnectionAuthorizer(new BearerAuthorizer(token.access_token));
        assertEquals(OWNER, api.currentStaffMember().getEmail());

        try {
            client.passwordToken(new MasterlockHttp.PasswordTokenRequest(OWNER, "wrong", account.subdomain, "app", "secret"));
            // Reached only if the wrong password was accepted.
            fail();
        } catch (MasterlockException e) {
            assertEquals(401, e.getStatusCode().intValue());
        }
    }
}
