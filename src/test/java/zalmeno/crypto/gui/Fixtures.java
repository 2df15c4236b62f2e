/*
 * Builds two fixed identities, ALICE and BOB, each an RSA 2048 key pair with a certificate, once
 * when the class loads; all tests share them. p12 writes an identity's key and certificate as a
 * PKCS#12 file, and envelope writes content encrypted for its certificate. An envelope made with
 * ALICE is therefore opened with the key in ALICE's PKCS#12. write is the plain file writer used
 * by envelope and by the tests.
 */
package zalmeno.crypto.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys, certificates, PKCS#12 files and envelopes made for the tests.
 */
public final class Fixtures {
	/**
	 * The tests expect these serials in hex in certificate names, e.g. 0x1a2b shows up as
	 * "CN=Alice CA, serial 1a2b".
	 */
	public static final Fixtures ALICE = new Fixtures("Alice", 0x1a2b);
	public static final Fixtures BOB = new Fixtures("Bob", 0x3c4d);

	public final KeyPair keys;
	public final X509Certificate cert;

	private Fixtures(String name, long serial) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
			// The validity runs one day (86400000 ms) on either side of class load, so the
			// certificate is valid during a test run.
			long now = System.currentTimeMillis();
			// The issuer is "CN=<name> CA" and the subject "CN=<name>", but the certificate is
			// signed with its own private key.
			cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
					new X500Name("CN=" + name + " CA"), BigInteger.valueOf(serial), new Date(now - 86400000L),
					new Date(now + 86400000L), new X500Name("CN=" + name), keys.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		} catch (Exception e) {
			// ALICE and BOB are built in static initializers, so a failure here surfaces as
			// ExceptionInInitializerError on first use of Fixtures.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A PKCS#12 file with the key and its certificate, the certificate stored unencrypted; it appears whole,
	 * so the card monitor never reads half of it.
	 */
	public File p12(File folder, String name, String pin) throws Exception {
		// This is a JVM-wide property, read by the JDK PKCS12 keystore when storing, so it also
		// stays set for every later store in the run.
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading from null creates an empty keystore, which must happen before setKeyEntry.
		store.load(null, null);
		store.setKeyEntry("key", keys.getPrivate(), pin.toCharArray(), new X509Certificate[] { cert });
		// Writing to a ".part" file and moving it atomically means a folder watcher only ever sees
		// the complete file. REPLACE_EXISTING lets repeated calls with the same name overwrite it.
		File part = new File(folder, name + ".part");
		try (OutputStream out = new FileOutputStream(part)) {
			store.store(out, pin.toCharArray());
		}
		return Files.move(part.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE).toFile();
	}

	/** A CMS envelope (DER) of the content for this certificate. */
	public File envelope(File folder, String name, String content) throws Exception {
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
		// getBytes uses the platform default charset.
		byte[] der = generator.generate(new CMSProcessableByteArray(content.getBytes()),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
		return write(folder, name, der);
	}

	public static File write(File folder, String name, byte[] data) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), data);
		return file;
	}
}
