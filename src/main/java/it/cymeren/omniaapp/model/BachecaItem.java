/*
 * Read-only RushObject for one Bacheca entry: bid, value with its mime_type, username, email,
 * created, and its commenti. It is Serializable, and the list can be serialized with it because
 * Commento is Serializable too.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;
import java.util.List;

public class BachecaItem extends RushObject implements Serializable {

	private String bid;
	private String value;
	private String mime_type;
	private String username;
	private String email;
	private String created;
	private List<Commento> commenti;

	public String getBid() {
		return bid;
	}

	public String getValue() {
		return value;
	}

	public String getMime_type() {
		return mime_type;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getCreated() {
		return created;
	}

	public List<Commento> getCommenti() {
		return commenti;
	}
}
