/*
 * A TLS socket factory built with a TrustAllManager and caller-supplied key managers, obtained
 * through createTrustAll.
 */
package ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public class TrustAllSocketFactory extends TlsSocketFactory {

    /**
     * km can carry a client certificate; SSLContext.init treats a null km as a request for the
     * default key managers.
     */
    public static TrustAllSocketFactory createTrustAll(final KeyManager[] km) throws KeyManagementException, NoSuchAlgorithmException {
        final TrustManager[] tm = { new TrustAllManager() };
        return new TrustAllSocketFactory(km, tm);
    }

    /**
     * Package-private, so code outside the package goes through createTrustAll.
     */
    TrustAllSocketFactory(final KeyManager[] km, final TrustManager[] tm) throws KeyManagementException, NoSuchAlgorithmException {

        super(km, tm);

    }
}
