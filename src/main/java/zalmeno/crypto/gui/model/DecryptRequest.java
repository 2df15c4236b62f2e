package zalmeno.crypto.gui.model;

import java.io.File;
import java.util.List;

import it.actalis.ellips.capi.core.TokenSpi;

/** What to decrypt, with which token, and where to (a null folder means beside each file). */
public class DecryptRequest {
	/**
	 * All fields start as null. decrypt needs the token and the files; the folder may stay null.
	 */
	private File destinationFolder;
	private List<FileToEncrypt> files;
	private TokenSpi token;

	public File getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(File destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public List<FileToEncrypt> getFiles() {
		return files;
	}

	public void setFiles(List<FileToEncrypt> files) {
		this.files = files;
	}

	public TokenSpi getToken() {
		return token;
	}

	public void setToken(TokenSpi token) {
		this.token = token;
	}
}
