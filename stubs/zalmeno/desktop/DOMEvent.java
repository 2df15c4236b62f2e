// Stand-in for the maker's HTML desktop framework: the page events a Java listener can take; the JS name is
// the lower-case constant.
package zalmeno.desktop;

public enum DOMEvent {
	CLICK, KEYDOWN, INPUT, CHANGE, MOUSEENTER, MOUSELEAVE
}
