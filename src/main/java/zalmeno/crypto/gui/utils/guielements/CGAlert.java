package zalmeno.crypto.gui.utils.guielements;

import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.SpanContainer;

/**
 * An alert box drawn under a parent element: a close icon, a title, a body and a secondary button.
 * It is removed from the page when closed, so the same id can be built again.
 */
public class CGAlert {

	public enum AlertType {
		INFO, ERROR
	}

	/** The alert's button: its label, whether it closes the alert, and what it runs. */
	public static class CGAlertButton {
		private final String label;
		private final boolean closesAlert;
		private final Listener<Event> listener;

		public CGAlertButton(String label, boolean closesAlert, Listener<Event> listener) {
			this.label = label;
			this.closesAlert = closesAlert;
			this.listener = listener;
		}
	}

	public static class CGAlertBuilder {
		private final View view;
		/**
		 * alertId and parent have no default.
		 */
		private String alertId;
		private DOMElement parent;
		/**
		 * Title and body are empty unless set.
		 */
		private String title = "";
		private String bodyText = "";
		/**
		 * INFO unless set; only ERROR adds a class.
		 */
		private AlertType type = AlertType.INFO;
		private CGAlertButton secondaryButton;
		private Listener<Event> onClose;

		/**
		 * Private, so builders are made only through CGAlert.builder.
		 */
		private CGAlertBuilder(View view) {
			this.view = view;
		}

		public CGAlertBuilder setAlertId(String alertId) {
			this.alertId = alertId;
			return this;
		}

		public CGAlertBuilder setParent(DOMElement parent) {
			this.parent = parent;
			return this;
		}

		public CGAlertBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** @param bodyText the body as HTML */
		public CGAlertBuilder setBodyText(String bodyText) {
			this.bodyText = bodyText;
			return this;
		}

		public CGAlertBuilder setType(AlertType type) {
			this.type = type;
			return this;
		}

		public CGAlertBuilder setSecondaryButton(CGAlertButton secondaryButton) {
			this.secondaryButton = secondaryButton;
			return this;
		}

		/** @param onClose run when the close icon is clicked */
		public CGAlertBuilder setOnClose(Listener<Event> onClose) {
			this.onClose = onClose;
			return this;
		}

		public CGAlert build() {
			return new CGAlert(this);
		}
	}

	private final DivContainer alert;

	public static CGAlertBuilder builder(View view) {
		return new CGAlertBuilder(view);
	}

	private CGAlert(CGAlertBuilder b) {
		String id = b.alertId;
		// Every child id derives from alertId, so two open alerts with one id on a page would
		// clash.
		alert = new DivContainer(id, b.parent, b.view);
		alert.addClass("cg-alert");
		if (b.type == AlertType.ERROR) {
			alert.addClass("cg-alert-error");
		}
		// The close icon's × comes from the page's CSS.
		SpanContainer close = new SpanContainer(id + "_close", alert, b.view);
		close.addClass("cg-alert-close");
		close.onClick(event -> {
			// Removed before onClose runs, so the listener can build an alert with the same id
			// again.
			alert.remove();
			if (b.onClose != null) {
				b.onClose.handle(event);
			}
		});
		DivContainer title = new DivContainer(id + "_title", alert, b.view);
		title.addClass("cg-alert-title");
		// The title is inserted as HTML, exactly as given.
		title.setInnerHTML(b.title);
		DivContainer body = new DivContainer(id + "_body", alert, b.view);
		body.addClass("cg-alert-body");
		body.setInnerHTML(b.bodyText);
		// The buttons row is built even when there is no button.
		DivContainer buttons = new DivContainer(id + "_buttons", alert, b.view);
		buttons.addClass("cg-alert-buttons");
		CGAlertButton secondary = b.secondaryButton;
		if (secondary != null) {
			// The label is fixed when the alert is built.
			Button button = new Button(id + "_secondaryButton", buttons, b.view, () -> secondary.label);
			button.addClass("cg-button-secondary");
			button.onClick(event -> {
				// Closing by this button does not call onClose. The button's listener runs whether
				// or not the alert was removed.
				if (secondary.closesAlert) {
					alert.remove();
				}
				secondary.listener.handle(event);
			});
		}
	}
}
