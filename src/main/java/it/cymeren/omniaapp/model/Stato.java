/*
 * Read-only RushObject holding a username and a value string.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

public class Stato extends RushObject {

	private String username;
	private String value;

	public String getUsername() {
		return username;
	}

	public String getValue() {
		return value;
	}
}
