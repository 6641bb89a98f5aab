/*
 * RushObject with a single read-only data string, listed by GalleryFotoDays.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

public class FotoDays extends RushObject {

	private String data;

	public String getData() {
		return data;
	}
}
