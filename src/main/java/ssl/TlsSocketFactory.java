/*
 * An SSLSocketFactory that builds a TLS SSLContext from the given key and trust managers and
 * forwards every socket creation and cipher-suite query to that context's factory. Subclasses
 * supply the managers through the constructor; the class is abstract but declares no abstract
 * methods.
 */
package ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every override forwards to it.
     */
    private SSLSocketFactory delegate;

    /**
     * Bouncy Castle is appended to the provider list, the "TLS" context is looked up among the
     * installed providers, and init receives null for the random source, so the default is used.
     * Any failure propagates to the caller.
     */
    public TlsSocketFactory(final KeyManager[] km, final TrustManager[] tm) throws KeyManagementException, NoSuchAlgorithmException {
        Security.addProvider(new BouncyCastleProvider());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(km, tm, null);
        this.delegate = context.getSocketFactory();
    }

    /**
     * Returns an unconnected socket from the delegate.
     */
    @Override
    public Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port) throws IOException {
        return this.delegate.createSocket(address, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localaddress, final int localport) throws IOException {
        return this.delegate.createSocket(address, port, localaddress, localport);
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return this.delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return this.delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localhost, final int localport) throws IOException {
        return this.delegate.createSocket(host, port, localhost, localport);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }
}
