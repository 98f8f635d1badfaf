/*
 * Runs a gRPC server hosting one CatenaServer service and exposes each shared device through it as
 * a CatenaProxyDevice keyed by slot. start() builds the server from the current port and security
 * settings: TLS over Netty with an optional OAuth interceptor, or plaintext. Sharing a device
 * starts the server if needed, then creates and starts the proxy for it. close() stops every proxy
 * and shuts the server down but keeps the slot map and the CatenaServer, which lets restart()
 * serve the same proxies again. Port and security settings are only read when the server is built.
 */
package com.tallarix.gear.catena.proxy;

import com.tallarix.catena.device.CatenaServer;
import com.tallarix.catena.oauth.JwtOAuthValidationUtils;
import com.tallarix.catena.oauth.OAuthServerInterceptor;
import com.tallarix.common.connection.util.IOUtils;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.sharecentre.AbstractGearProxyServer;
import com.tallarix.oauth.IOAuthConfig;

import io.grpc.Grpc;
import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerCredentials;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatenaProxyServer extends AbstractGearProxyServer {

    private static Logger logger = LoggerFactory.getLogger(CatenaProxyServer.class);

    /**
     * Makes start() idempotent. It is set only after the gRPC server has started, and cleared by
     * close().
     */
    private boolean running = false;

    private IOAuthConfig oAuthConfig;


    /**
     * Secure mode also needs both byte arrays below. createServer refuses to build a TLS server if
     * either is null.
     */
    private boolean secure = false;
    private byte[] certChain;
   private byte[] certKey;

    private int port = 6254;
    private Server server;
    /**
     * Created once and reused across restarts, so proxies built against it remain registered to
     * the service that is being served.
     */
    private CatenaServer catenaServer;

    /**
     * Slot-to-proxy map. getConnectionCount reports its size, which counts shared devices rather
     * than client connections.
     */
    private Map<Integer, CatenaProxyDevice> devices = new HashMap<>();


    @Override
    public void close() {
        running = false;
        // Proxies are stopped but stay in the map, so restart() can start them again.
        for (CatenaProxyDevice device : devices.values()) {
            device.stop();
        }

        if (server != null) {
            // shutdownNow also ends the open Connect streams, so clients see the service go.
            server.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }



    public void setOAuthConfig(IOAuthConfig oAuthConfig) {
        this.oAuthConfig = oAuthConfig;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * A file that cannot be read is logged and leaves its byte array null. The bytes are then
     * stored as they are, and secure startup fails later in createServer.
     */
    public void setSecurityOptions(boolean secure, File certChainFile, File certKeyFile) {
        byte[] certChain = null;
        byte[] certKey = null;

        try (FileInputStream fis = new FileInputStream(certChainFile)) {
            certChain = IOUtils.readAllBytes(fis);
        } catch (IOException e) {
            logger.error("Error reading cert chain", e);
        }

        try (FileInputStream fis = new FileInputStream(certKeyFile)) {
            certKey = IOUtils.readAllBytes(fis);
        } catch (IOException e) {
            logger.error("Error reading cert chain", e);
        }
        setSecurityOptions(secure, certChain, certKey);
    }

    public void setSecurityOptions(boolean secure, byte[] certChain, byte[] certKey) {
        this.secure = secure;
        this.certChain = certChain;
        this.certKey = certKey;
    }


    private ServerBuilder<?> createServer(int port) throws SSLException {
        if (secure) {
            // Without a certificate chain and key a secure server does not start at all.
            if (certChain == null || certKey == null) {
                throw new SSLException("Secure mode needs a certificate chain and key");
            }
            // TLS without client certificates, using the OpenSSL provider, built from the
            // in-memory chain and key bytes.
            SslContext sslContext = GrpcSslContexts.configure(SslContextBuilder.forServer(new ByteArrayInputStream(certChain), new ByteArrayInputStream(certKey)))
                    .sslProvider(SslProvider.OPENSSL)
                    .clientAuth(ClientAuth.NONE)
                    .build();

            ServerBuilder<?> builder = NettyServerBuilder.forPort(port).sslContext(sslContext);
            // OAuth token validation is installed only on the secure server. The plaintext branch
            // below adds no interceptor.
            if (oAuthConfig != null) {
                OAuthServerInterceptor interceptor = new OAuthServerInterceptor(new JwtOAuthValidationUtils(oAuthConfig));
                builder.intercept(interceptor);
            }
            return builder;


        } else {
            ServerCredentials credentials = InsecureServerCredentials.create();
            return Grpc.newServerBuilderForPort(port, credentials);
        }
    }
    /**
     * The order matters: close() stops the proxies and clears running, start() builds a new
     * server, and then each proxy re-registers and re-attaches its listeners.
     */
    public synchronized void restart() {
        close();
        start();
        // close stopped the shared devices; they are served again.
        for (CatenaProxyDevice device : devices.values()) {
            device.start();
        }
    }


    public synchronized void start() {
        if(running) { return; }

        try {
            // Only the first start creates the service. Later starts add the same instance to the
            // new server.
            if (catenaServer == null) {
                catenaServer = new CatenaServer();
            }

            this.server = createServer(getPort()).addService(catenaServer).build();
            this.server.start();
            running = true;
        } catch (IOException e) {
            running = false;
            e.printStackTrace();
        }

    }

    @Override
    protected synchronized void reallyShareDevice(Integer slot, Device dev) {
        // Sharing starts the server first when it is not running yet.
        start();
        CatenaProxyDevice catenaDevice = new CatenaProxyDevice(catenaServer, slot, dev);
        devices.put(slot, catenaDevice);
        catenaDevice.start();
    }

    @Override
    protected synchronized void reallyUnshareDevice(Integer slot, Device dev) {
        CatenaProxyDevice proxy = devices.remove(slot);
        // The proxy is stopped only when it wraps the same Device instance that is being unshared.
        if (proxy != null && proxy.getDevice() == dev) {
            proxy.stop();
        } else if (proxy != null) {
            // it was an errant unshare
            devices.put(slot, proxy);
        }
    }


    @Override
    public int getConnectionCount() {
        return devices.size();
    }

}
