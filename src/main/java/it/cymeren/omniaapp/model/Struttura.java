/*
 * Read-only Serializable RushObject with the strings nome, logo, descrizione, telefono, email and
 * indirizzo. It has no setters, so its fields are filled only by reflection-based deserialization.
 * Info references it.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public class Struttura extends RushObject implements Serializable {

	private String nome;
	private String logo;
	private String descrizione;
	private String telefono;
	private String email;
	private String indirizzo;

	public String getNome() {
		return nome;
	}

	public String getLogo() {
		return logo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getEmail() {
		return email;
	}

	public String getIndirizzo() {
		return indirizzo;
	}
}
