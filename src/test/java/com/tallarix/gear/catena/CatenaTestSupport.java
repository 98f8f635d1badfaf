package com.tallarix.gear.catena;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.frame.CatenaFrameFactory;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.oauth.IOAuthConfig;

import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: free ports, bounded waits, frames made as the host makes them, a TLS
 * certificate and signed tokens made for the test.
 */
public final class CatenaTestSupport {

	private CatenaTestSupport() {
	}

	public static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Waits up to 15 s for the condition; fails with what was awaited.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static ConnectionSettings settings(int port) {
		ConnectionSettings settings = new ConnectionSettings();
		settings.setSetting("address", "localhost");
		settings.setSetting("port", String.valueOf(port));
		return settings;
	}

	/**
	 * A frame made as the host makes one; the host names its build in DashBoard.build.
	 */
	public static CatenaGearFrame connect(ConnectionSettings settings) throws IOException {
		System.setProperty("DashBoard.build", "test-host");
		return (CatenaGearFrame) new CatenaFrameFactory().createFrame(settings);
	}

	/**
	 * A self-signed certificate for localhost made with the JDK's keytool: PEM files
	 * {certificate, PKCS#8 key} in dir.
	 */
	public static Path[] certificate(Path dir) throws Exception {
		Path store = dir.resolve("server.p12");
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "secret",
				"-keypass", "secret").redirectErrorStream(true).start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException(new String(process.getInputStream().readAllBytes()));
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (var in = Files.newInputStream(store)) {
			keyStore.load(in, "secret".toCharArray());
		}
		Path cert = dir.resolve("server.crt");
		Path key = dir.resolve("server.key");
		Files.writeString(cert, pem("CERTIFICATE", keyStore.getCertificate("server").getEncoded()));
		Files.writeString(key, pem("PRIVATE KEY", keyStore.getKey("server", "secret".toCharArray()).getEncoded()));
		return new Path[] { cert, key };
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	public static KeyPair keyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	public static IOAuthConfig oAuthConfig(KeyPair keys) {
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		return () -> publicKey;
	}

	/**
	 * An authorization header with a token for the scopes, signed with the key pair and valid for
	 * a minute.
	 */
	public static String bearer(KeyPair keys, String scope) {
		return "Bearer " + Jwts.builder().claim("scope", scope).expiration(new Date(System.currentTimeMillis() + 60000))
				.signWith(keys.getPrivate()).compact();
	}
}
