package it.cymeren.omniaapp.model;

public class Foto extends AbstractEntity {

	private String mid;
	private String data;
	private String uri;
	private String titolo;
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

	public String getTitolo() {
		return titolo;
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
