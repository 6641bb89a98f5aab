/*
 * RushObject pairing the string t with a list of FotoDays in items, both read and replaced through
 * getters and setters.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.util.List;

public class GalleryFotoDays extends RushObject {

	private String t;
	private List<FotoDays> items;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public List<FotoDays> getItems() {
		return items;
	}

	public void setItems(List<FotoDays> items) {
		this.items = items;
	}
}
