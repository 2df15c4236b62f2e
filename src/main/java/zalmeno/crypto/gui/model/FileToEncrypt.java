package zalmeno.crypto.gui.model;

import java.io.File;

import zalmeno.crypto.gui.facade.Status;

/** A file to process, with its outcome (null until processed). Equal to any file of the same path. */
public class FileToEncrypt extends File {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: a serialized file keeps its path but loses its outcome.
	 */
	private transient Status encrytpResult;

	public FileToEncrypt(String path) {
		super(path);
	}

	public Status getEncrytpResult() {
		return encrytpResult;
	}

	public void setEncrytpResult(Status encrytpResult) {
		this.encrytpResult = encrytpResult;
	}
}
