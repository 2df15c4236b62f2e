// Stand-in for the CAPI crypto library: the languages of its messages.
package it.actalis.ellips.capi.core.msg;

public enum LanguagesCode {
	IT, EN
}
