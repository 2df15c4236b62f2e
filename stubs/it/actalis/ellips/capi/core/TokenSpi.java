// Stand-in for the CAPI crypto library: a token on one PKCS#12 file, whose password is the PIN.
package it.actalis.ellips.capi.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A token on one PKCS#12 file. Its certificates are readable before the PIN, as a card shows them.
 */
public class TokenSpi {
	private final File file;
	/** Certificates and keys of the open session, null while closed. */
	private List<X509Certificate> sessionCerts;
	private Map<X509Certificate, PrivateKey> sessionKeys;

	public TokenSpi(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Loads the key store with the PIN: 1001 when the PIN is null, 2001 when it is wrong, 10033
	 * when the file is no PKCS#12.
	 */
	public void openSession(boolean readWrite, String pin) throws CapiException {
		if (pin == null) {
			throw new CapiException(1001, "PIN missing");
		}
		char[] password = pin.toCharArray();
		try {
			KeyStore store = load(password);
			Map<X509Certificate, PrivateKey> keys = new HashMap<>();
			for (String alias : Collections.list(store.aliases())) {
				if (store.isKeyEntry(alias) && store.getCertificate(alias) instanceof X509Certificate cert) {
					Key key = store.getKey(alias, password);
					if (key instanceof PrivateKey privateKey) {
						keys.put(cert, privateKey);
					}
				}
			}
			sessionCerts = certificates(store);
			sessionKeys = keys;
		} catch (UnrecoverableKeyException e) {
			throw new CapiException(2001, "Wrong PIN");
		} catch (IOException e) {
			if (e.getCause() instanceof UnrecoverableKeyException) {
				throw new CapiException(2001, "Wrong PIN");
			}
			throw new CapiException(10033, "Not a PKCS#12 file: " + file);
		} catch (GeneralSecurityException e) {
			throw new CapiException(10033, "Not a PKCS#12 file: " + file);
		}
	}

	/** Forgets the PIN's keys; done by TokenHelper.destroy. */
	void closeSession() {
		sessionCerts = null;
		sessionKeys = null;
	}

	/** The certificates of the open session, else those readable without a password. */
	public List<X509Certificate> getCertificates() throws CapiException {
		if (sessionCerts != null) {
			return new ArrayList<>(sessionCerts);
		}
		try {
			return certificates(load(null));
		} catch (IOException | GeneralSecurityException e) {
			throw new CapiException(10033, "Not a PKCS#12 file: " + file);
		}
	}

	/** The session's private key of the certificate, null when it holds none. */
	public PrivateKey getPrivateKey(X509Certificate cert) {
		return sessionKeys == null ? null : sessionKeys.get(cert);
	}

	private KeyStore load(char[] password) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password);
		}
		return store;
	}

	private static List<X509Certificate> certificates(KeyStore store) throws KeyStoreException {
		List<X509Certificate> certs = new ArrayList<>();
		for (String alias : Collections.list(store.aliases())) {
			if (store.getCertificate(alias) instanceof X509Certificate cert) {
				certs.add(cert);
			}
		}
		return certs;
	}
}
