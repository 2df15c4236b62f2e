// Stand-in for the maker's HTML desktop framework: what a page event or a file drop carries.
package zalmeno.desktop;

public class Event {
	private final String value;
	private final String[] fileList;

	public Event(String value, String[] fileList) {
		this.value = value;
		this.fileList = fileList;
	}

	/** The key for key events, the element's value for input and change events. */
	public String getValue() {
		return value;
	}

	/** The full paths of a drop. */
	public String[] getFileList() {
		return fileList;
	}
}
