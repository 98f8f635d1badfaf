/*
 * Shares a device over TLS with OAuth tokens, then checks refusals, the write scope, and what a
 * signed-in frame may read and write. A certificate and a token key pair are made once for the
 * class. Before each test a fresh server shares gain with scope "monitor" and level with scope
 * "operate", and stub attaches a bearer value as the authorization header. Tokens come from bearer
 * with a key pair and a scope string. The current session in the OAuthSessionManager instance is
 * cleared after each test so one test's sign-in does not carry into the next.
 */
package com.tallarix.gear.catena.proxy;

import static com.tallarix.gear.catena.CatenaTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import catena.core.device.DeviceRequestPayload;
import catena.core.parameter.SetValuePayload;
import catena.core.parameter.Value;
import catena.core.service.CatenaServiceGrpc;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.catena.frame.CatenaGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.oauth.OAuthSessionManager;
import com.tallarix.oauth.UserSession;

import io.grpc.Grpc;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.TlsChannelCredentials;
import io.grpc.stub.MetadataUtils;

import java.nio.file.Path;
import java.security.KeyPair;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sharing with TLS and OAuth, the rights lock and the scope rules: a certificate and a token key pair made for
 * the test.
 */
class SecureShareTest {

	@TempDir
	static Path dir;
	private static Path[] certificate;
	private static KeyPair keys;

	private final Device local = new Device(1, null);
	private final CatenaProxyServer server = new CatenaProxyServer();
	private final int port = freePort();
	private ManagedChannel channel;

	@BeforeAll
	static void makeKeys() throws Exception {
		// certificate[0] serves as the server certificate and the client trust file, and
		// certificate[1] as the key.
		certificate = certificate(dir);
		keys = keyPair();
	}

	@BeforeEach
	void share() throws Exception {
		ParamInt gain = new ParamInt(local, "Gain", OIDUtils.getFrom("gain"), 1, 4, 0, new Number[] { 5 }, 0, null);
		gain.putConfigProperty("scope", "monitor");
		local.putParam(gain);
		ParamInt level = new ParamInt(local, "Level", OIDUtils.getFrom("level"), 1, 4, 0, new Number[] { 1 }, 0, null);
		level.putConfigProperty("scope", "operate");
		local.putParam(level);
		server.setPort(port);
		// The server gets the certificate and key made above and an OAuth config built from keys,
		// so tokens signed with keys are accepted.
		server.setSecurityOptions(true, certificate[0].toFile(), certificate[1].toFile());
		server.setOAuthConfig(oAuthConfig(keys));
		server.shareDevice(1, local);
		// The client trusts only the test certificate file.
		channel = Grpc.newChannelBuilderForAddress("localhost", port,
				TlsChannelCredentials.newBuilder().trustManager(certificate[0].toFile()).build()).build();
	}

	@AfterEach
	void close() {
		OAuthSessionManager.getInstance().setCurrentSession(null);
		channel.shutdownNow();
		server.close();
	}

	private CatenaServiceGrpc.CatenaServiceBlockingStub stub(String authorization) {
		Metadata headers = new Metadata();
		// With null, no header is attached, which refusesMissingAndForeignTokens uses to send a
		// request with no token.
		if (authorization != null) {
			headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), authorization);
		}
		return CatenaServiceGrpc.newBlockingStub(channel).withInterceptors(MetadataUtils.newAttachHeadersInterceptor(headers));
	}

	/**
	 * Returns OK or the gRPC status code of the failure, so tests compare codes instead of
	 * catching exceptions.
	 */
	private Status.Code setLevel(String authorization, int value) {
		try {
			stub(authorization).setValue(SetValuePayload.newBuilder().setSlot(1).setOid("/level")
					.setValue(Value.newBuilder().setInt32Value(value)).build());
			return Status.Code.OK;
		} catch (StatusRuntimeException e) {
			return e.getStatus().getCode();
		}
	}

	@Test
	void secureWithoutItsCertificateServesNothing() {
		CatenaProxyServer bare = new CatenaProxyServer();
		int barePort = freePort();
		bare.setPort(barePort);
		// The certificate path names a file that does not exist in the temp dir; the plain client
		// then gets UNAVAILABLE, showing nothing is served.
		bare.setSecurityOptions(true, dir.resolve("missing.crt").toFile(), certificate[1].toFile());
		bare.shareDevice(1, new Device(1, null));
		ManagedChannel plain = Grpc.newChannelBuilderForAddress("localhost", barePort, InsecureChannelCredentials.create()).build();
		try {
			StatusRuntimeException e = assertThrows(StatusRuntimeException.class,
					() -> CatenaServiceGrpc.newBlockingStub(plain).deviceRequest(DeviceRequestPayload.newBuilder().setSlot(1).build()).hasNext());
			assertEquals(Status.Code.UNAVAILABLE, e.getStatus().getCode());
		} finally {
			plain.shutdownNow();
			bare.close();
		}
	}

	@Test
	void refusesMissingAndForeignTokens() throws Exception {
		DeviceRequestPayload request = DeviceRequestPayload.newBuilder().setSlot(1).build();
		StatusRuntimeException missing = assertThrows(StatusRuntimeException.class, () -> stub(null).deviceRequest(request).hasNext());
		assertEquals(Status.Code.UNAUTHENTICATED, missing.getStatus().getCode());
		// A token signed by a fresh key pair instead of keys is refused as UNAUTHENTICATED, the
		// same as a missing one.
		StatusRuntimeException foreign = assertThrows(StatusRuntimeException.class,
				() -> stub(bearer(keyPair(), "operate:w")).deviceRequest(request).hasNext());
		assertEquals(Status.Code.UNAUTHENTICATED, foreign.getStatus().getCode());
	}

	@Test
	void writeNeedsTheWriteScope() {
		// "monitor operate" lacks the ":w" form, so the write is refused and level stays 1; with
		// "operate:w" the same write succeeds.
		assertNotEquals(Status.Code.OK, setLevel(bearer(keys, "monitor operate"), 9));
		assertEquals(1, local.locateParam("level").getValue(0));
		assertEquals(Status.Code.OK, setLevel(bearer(keys, "operate:w"), 9));
		assertEquals(9, local.locateParam("level").getValue(0));
	}

	@Test
	void signedInFrameLoadsWhatItMayReadAndIsLockedFromWhatItMayNotWrite() throws Exception {
		// The session is set before connecting, so the frame signs in with a token that grants
		// "monitor" plus "operate:w".
		OAuthSessionManager.getInstance().setCurrentSession(new UserSession(oAuthConfig(keys), bearer(keys, "monitor operate:w")));
		ConnectionSettings settings = settings(port);
		// The SSL connection type with the certificate path lets the frame reach the TLS server.
		settings.setSetting("connectionType", "SSL");
		settings.setSetting(CatenaGearFrame.PROP_CERT_PATH, certificate[0].toString());
		CatenaGearFrame frame = connect(settings);
		try {
			waitFor("the device loaded over TLS", () -> frame.getDevice(1) instanceof CatenaDevice && ((CatenaDevice) frame.getDevice(1)).isInitialized());
			CatenaDevice device = (CatenaDevice) frame.getDevice(1);
			// gain's scope, monitor, is granted without ":w", so gain is locked from writes;
			// level's scope, operate, is granted as "operate:w".
			assertTrue(device.isRightsLocked(device.locateParam("gain")));
			assertFalse(device.isRightsLocked(device.locateParam("level")));

			OAuthSessionManager.getInstance().setCurrentSession(new UserSession(oAuthConfig(keys), bearer(keys, "monitor")));
			// Swapping the session and refreshing reloads the device under the "monitor" token,
			// after which level (scope operate) is not loaded while gain still is.
			device.refreshAll();
			waitFor("the reload under the monitor token", () -> device.isInitialized() && device.locateParam("level") == null);
			assertNotNull(device.locateParam("gain"));
		} finally {
			frame.closeGearFrame(0);
		}
	}
}
