/*
 * SSL socket factory that delegates every call to the platform's default SSLSocketFactory and
 * applies one configuration to each socket it creates. Every createSocket overload passes the new
 * socket through the private helper a, which sets the receive buffer size when the configured
 * value is positive and then hands the socket to po0.m for further setup. Cipher suite queries go
 * straight to the default factory with no changes. The po0 object given to the constructor holds
 * the settings for every socket this factory produces.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

final class oo0 extends SSLSocketFactory {
    /**
     * The default factory is captured once, when this object is created.
     */
    final SSLSocketFactory a = (SSLSocketFactory) SSLSocketFactory.getDefault();
    final po0 b;

    oo0(po0 socketConfig) {
        this.b = socketConfig;
    }


    /**
     * Returns the same socket it was given, after configuring it, so callers get the delegate's
     * socket.
     */
    private final Socket a(Socket socket) throws SocketException {
        po0 socketConfig = this.b;
        // A zero or negative configured size leaves the platform's default receive buffer in
        // place.
        if (po0.l(socketConfig) > 0) {
            socket.setReceiveBufferSize(po0.l(socketConfig));
        }
        // Runs after the buffer setting for every socket, whatever the size was.
        po0.m(this.b, socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return a(this.a.createSocket(host, port));
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.a.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.a.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an existing socket in TLS, and the wrapped socket gets the same configuration as
        // new ones.
        return a(this.a.createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return a(this.a.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return a(this.a.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return a(this.a.createSocket(address, port, localAddress, localPort));
    }
}
