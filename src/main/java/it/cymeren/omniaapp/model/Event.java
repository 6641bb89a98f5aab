/*
 * Read-only Serializable RushObject of strings. eid has no getter, so it is reached only through
 * serialization, such as the Gson JSON that RushCore stores.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public class Event extends RushObject implements Serializable {

	private String eid;
	private String data;
	private String ora;
	private String titolo;
	private String descrizione;
	private String foto;
	private String video;

	public String getData() {
		return data;
	}

	public String getOra() {
		return ora;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getFoto() {
		return foto;
	}

	public String getVideo() {
		return video;
	}
}
