/*
 * Returns an anonymous session token, taken from the Globals cache or, when none is cached, from
 * the cloud API's anonymous authentication for the given room. It writes the token back to the
 * cache in both cases, and exceptions from the API call propagate to the caller.
 */
package com.quaranix.android.cloudlibrary.network;

import com.utility.android.base.cache.Globals;
import com.utility.android.base.datacontract.response.AuthenticateAnonymousUserResponse;

@SuppressWarnings("nls")
public class Authorization
{
    public static String getToken(final String room) throws Exception
    {
        // reuse the cached anonymous token, authenticating only if none is stored
        String anonymousSessionToken = Globals.getInstance().getAnonymousToken();
        if (anonymousSessionToken == null)
        {
            AuthenticateAnonymousUserResponse sessionTokenResponse = CloudApi.authenticateAnonUser(room);
            anonymousSessionToken = sessionTokenResponse.getResult().getToken();
        }
        Globals.getInstance().setAnonymousToken(anonymousSessionToken);
        return anonymousSessionToken;
    }
}
