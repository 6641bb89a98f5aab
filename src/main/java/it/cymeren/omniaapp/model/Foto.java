/*
 * Adds a read-only titolo to what it inherits from AbstractEntity.
 */
package it.cymeren.omniaapp.model;

public class Foto extends AbstractEntity {

	private String titolo;

	public String getTitolo() {
		return titolo;
	}
}
