/*
 * An abstract base that only forwards the page, its arguments and the previous controller to
 * BaseController's constructor.
 */
package zalmeno.crypto.gui.utils;

import java.util.List;

import zalmeno.desktop.BaseController;

/**
 * Base of the program's controllers.
 */
public abstract class CGController extends BaseController {

	protected CGController(String page, List<String> args, BaseController oldController) {
		super(page, args, oldController);
	}
}
