// Stand-in for the maker's HTML desktop framework: a controller bound to an HTML page of the classpath.
package zalmeno.desktop;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseController {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected View view;
	private final String page;

	/**
	 * @param page the classpath resource of the page
	 * @param args the program's arguments
	 * @param oldController a controller whose view the new one takes over, or null
	 */
	protected BaseController(String page, List<String> args, BaseController oldController) {
		this.page = page;
		if (oldController != null) {
			this.view = oldController.view;
		}
	}

	public String getPage() {
		return page;
	}

	public abstract void refresh();
}
