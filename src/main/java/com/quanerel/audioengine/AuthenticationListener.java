/*
 * Callback pair that reports the end of authentication: a session on success, or an error code and
 * message.
 */
package com.quanerel.audioengine;

import com.quanerel.audioengine.model.QuanerelSession;

public interface AuthenticationListener {
    void authenticated(QuanerelSession session);

    void authenticationError(Integer errorCode, String errorMessage);
}
