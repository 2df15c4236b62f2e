package zalmeno.crypto.gui.model;

import java.io.File;
import java.util.List;

import zalmeno.crypto.gui.facade.Status;

/** Outcome of an operation: its status, its destination folder (may be null) and the files written. */
public class OperationResult<T> {
	private final Status status;
	private final File destinationFolder;
	private final List<T> processedFiles;

	/**
	 * The list is kept as given, not copied; in the decrypt result it holds only the files
	 * written.
	 */
	public OperationResult(Status status, File destinationFolder, List<T> processedFiles) {
		this.status = status;
		this.destinationFolder = destinationFolder;
		this.processedFiles = processedFiles;
	}

	public Status getStatus() {
		return status;
	}

	public File getDestinationFolder() {
		return destinationFolder;
	}

	public List<T> getProcessedFiles() {
		return processedFiles;
	}
}
