/*
 * Read-only Serializable RushObject held in a BachecaItem's commenti. With no setters, its cid,
 * value, username, email and created are filled only by reflection.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public class Commento extends RushObject implements Serializable {

	private String cid;
	private String value;
	private String username;
	private String email;
	private String created;

	public String getCid() {
		return cid;
	}

	public String getValue() {
		return value;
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
}
