/*
 * Serializable RushObject with the strings username, id_device, email and password. Every field
 * except id_device has a setter, so id_device is set only through reflection-based loading, such
 * as Gson in RushCore.load.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public class User extends RushObject implements Serializable {

	private String username;
	private String id_device;
	private String email;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getId_device() {
		return id_device;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
