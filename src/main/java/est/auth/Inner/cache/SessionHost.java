/*
 * Gives the REST client read and replace access to the session tokens, plus a hook for when the
 * session is cleared.
 */
package est.auth.Inner.cache;

import est.auth.Inner.model.Tokens;

/**
 * What the REST client reads and changes of the session: the tokens, replaced after a refresh,
 * and the end of the session when the refresh token is refused.
 */
interface SessionHost {
    Tokens getTokens();

    void setTokens(Tokens tokens);

    void onSessionCleared();
}
