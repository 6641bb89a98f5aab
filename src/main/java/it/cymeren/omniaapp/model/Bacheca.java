/*
 * RushObject holding BachecaItem entries in items alongside first, num and t. items has no setter,
 * so only reflection-based loading, such as Gson's, fills it.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.util.List;

public class Bacheca extends RushObject {

	private int first;
	private String num;
	private String t;
	private List<BachecaItem> items;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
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

	public List<BachecaItem> getItems() {
		return items;
	}
}
