/*
 * Shared constants for top-level MIME type names.
 */
package it.cymeren.omniaapp.model;

public class MimeType {
	// Text
	public static final String text			= "text";
	// Images
	public static final String image		= "image";
}
