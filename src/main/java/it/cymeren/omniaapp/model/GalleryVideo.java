/*
 * RushObject exposing a read-only list of Video objects in items.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.util.List;

public class GalleryVideo extends RushObject {

	private List<Video> items;

	public List<Video> getItems() {
		return items;
	}
}
