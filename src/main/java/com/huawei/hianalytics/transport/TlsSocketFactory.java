/*
 * Supplies a process-wide SSLSocketFactory whose SSLContext takes its trust decisions from
 * SecureX509TrustManager and then narrows each socket's protocols and cipher suites. Every
 * createSocket overload delegates to the context's own factory and then runs configureSocket,
 * which enables TLS 1.3 and 1.2 on SDK level 29 or higher and only TLS 1.2 below that. getInstance
 * builds the factory once under the class lock; if setup fails, it logs a warning and returns
 * null.
 */
package com.huawei.hianalytics.transport;

import android.content.Context;
import android.os.Build;

import com.huawei.hianalytics.logging.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * This stays null until a build succeeds, so a failed build is tried again on the next
     * getInstance call.
     */
    public static javax.net.SocketFactory instance = null;

    public final SSLContext sslContext;

    /**
     * Sockets that are not SSLSocket pass through with no changes.
     */
    public final void configureSocket(final Socket s) {
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            if (sslSocket != null) {
                if (Build.VERSION.SDK_INT >= 29) {
                    sslSocket.setEnabledProtocols(new String[] {"TLSv1.3", "TLSv1.2"});
                } else {
                    sslSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
                }
            }

            // These are the socket's enabled cipher suites; if there are none, the protocol
            // setting above stays and the suites are left as they are.
            String[] protocols = sslSocket.getEnabledCipherSuites();
            if (protocols == null || protocols.length == 0) {
                return;
            }

            List<String> supportedCipherSuites = new ArrayList<String>();
            // Above SDK level 19 the allow list is CipherSuites.modernSuites, otherwise
            // legacySuites; each enabled suite is upper-cased with an English locale before the
            // lookup, so matching ignores case and kept entries are upper case.
            List<String> modernSuites = (Build.VERSION.SDK_INT > 19) ? CipherSuites.modernSuites : CipherSuites.legacySuites;

            for (int i = 0; i < protocols.length; i++) {
                String upperProtocol = protocols[i].toUpperCase(Locale.ENGLISH);
                if (modernSuites.contains(upperProtocol)) {
                    supportedCipherSuites.add(upperProtocol);
                }
            }

            // This fallback runs only when no enabled suite is on the allow list: it keeps, in
            // their original case, the enabled suites whose names contain none of the excluded
            // fragments for the SDK level. For example, with enabled suites A and B where only B
            // contains an excluded fragment, only A stays.
            if (supportedCipherSuites.size() == 0) {
                for (String protocol : protocols) {
                    boolean dropped = false;
                    List<String> excludedSuites = (Build.VERSION.SDK_INT > 19) ? CipherSuites.excludedModern : CipherSuites.excludedLegacy;
                    for (String crippledProtocol : excludedSuites) {
                        if (protocol.contains(crippledProtocol)) {
                            dropped = true;
                            break;
                        }
                    }
                    if (!dropped) {
                        supportedCipherSuites.add(protocol);
                    }
                }
            }

            // The chosen list replaces the socket's enabled suites, so only allow-listed suites or
            // the fallback survivors stay enabled.
            sslSocket.setEnabledCipherSuites(supportedCipherSuites.toArray(new String[supportedCipherSuites.size()]));
        }
    }

    /**
     * The local address and port are not used, and the socket is created just as
     * createSocket(host, port) would create it.
     */
    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(s, i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Both cipher suite queries return empty arrays; the suites actually used are the ones
        // configureSocket picks for each socket.
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    public TlsSocketFactory(final Context context)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // The context protocol follows the same SDK level 29 split as configureSocket.
        sslContext = SSLContext.getInstance(Build.VERSION.SDK_INT >= 29 ? "TLSv1.3" : "TLSv1.2");

        // Null key managers and a null SecureRandom let the installed providers supply defaults,
        // and any exception from building SecureX509TrustManager propagates out of this
        // constructor.
        sslContext.init(null, new X509TrustManager[] {new SecureX509TrustManager(context)}, null);

    }

    public static synchronized SocketFactory getInstance(final Context context) {
        // Each catch replaces this message with text for its exception type; the specific catches
        // must come before GeneralSecurityException, which then catches CertificateException, and
        // an IllegalArgumentException for a null context is not caught here.
        String errMsg = "getLocalInstanceLock(): Failed to new SSLSocketFactory instance,IO!";
        try {
            if (instance == null) {
                instance = new TlsSocketFactory(context);
            }
            return instance;
        } catch (KeyManagementException e) {
            errMsg = "getLocalInstanceLock(): Failed to new SSLSocketFactory instance,Key Manage!";
        } catch (NoSuchAlgorithmException e) {
            errMsg = "getLocalInstanceLock(): Failed to new SSLSocketFactory instance,Algorithm Exception!";
        } catch (KeyStoreException e) {
            errMsg = "getLocalInstanceLock(): Failed to new SSLSocketFactory instance,Key Store!";
        } catch (IOException e) {
            errMsg = "getLocalInstanceLock(): Failed to new SSLSocketFactory instance,IO!";
        } catch (GeneralSecurityException e) {
            errMsg = "getLocalInstanceLock(): GeneralSecurityException: Failed to new SSLSocketFactory instance";
        }

        Logger.warn("Factory", errMsg);
        return null;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        Socket socket = sslContext.getSocketFactory().createSocket(s, i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        // The InetAddress overloads connect using the address's text form, and the four-argument
        // form ignores the local address and port.
        return createSocket(inetAddress.getHostAddress(), i);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return createSocket(inetAddress.getHostAddress(), i);
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean z) throws IOException {
        // Layers TLS over an already connected socket; z is passed on as the autoClose flag, so
        // when it is true, closing the TLS socket also closes the given socket.
        Socket socket1 = sslContext.getSocketFactory().createSocket(socket, s, i, z);
        configureSocket(socket1);
        return socket1;
    }

}
