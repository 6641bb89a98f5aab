/*
 * Read-only Serializable RushObject joining one Struttura with a list of StrutturaFunction. Both
 * are Serializable, so the whole graph serializes.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;
import java.util.List;

public class Info extends RushObject implements Serializable {

	private Struttura struttura;
	private List<StrutturaFunction> strutturaFunction;

	public Struttura getStruttura() {
		return struttura;
	}

	public List<StrutturaFunction> getStrutturaFunction() {
		return strutturaFunction;
	}
}
