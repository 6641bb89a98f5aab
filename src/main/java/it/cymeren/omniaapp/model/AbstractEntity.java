/*
 * Common base for model objects stored through RushObject. It is also Serializable. Its fields are
 * exposed read-only except the state, which callers can change.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public abstract class AbstractEntity extends RushObject implements Serializable {

	private String mid;
	private String data;
	private String uri;
	private String stato;
	private String prenotato;

	public String getMid() {
		return mid;
	}

	public String getData() {
		return data;
	}

	public String getUri() {
		return uri;
	}

	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}

	public String getPrenotato() {
		return prenotato;
	}
}
