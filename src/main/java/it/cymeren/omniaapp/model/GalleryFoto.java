/*
 * Serializable RushObject holding Foto items with the string fields first, num and t, each with a
 * getter and setter. Unlike in Bacheca, first here is a String and items can be replaced.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;
import java.util.List;

public class GalleryFoto extends RushObject implements Serializable {

	private String first;
	private String num;
	private String t;
	private List<Foto> items;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public List<Foto> getItems() {
		return items;
	}

	public void setItems(List<Foto> items) {
		this.items = items;
	}
}
