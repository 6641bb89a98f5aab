/*
 * RushObject wrapping a settable list of Event objects in items.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.util.List;

public class Events extends RushObject {

	private List<Event> items;

	public List<Event> getItems() {
		return items;
	}

	public void setItems(List<Event> items) {
		this.items = items;
	}
}
