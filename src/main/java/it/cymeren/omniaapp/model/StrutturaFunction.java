/*
 * Read-only Serializable RushObject pairing a nome with a value. Info holds a list of them.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public class StrutturaFunction extends RushObject implements Serializable {

	private String nome;
	private String value;

	public String getNome() {
		return nome;
	}

	public String getValue() {
		return value;
	}
}
