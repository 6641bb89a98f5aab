package it.cymeren.omniaapp.model;

public class Video extends AbstractEntity {

	private String mid;
	private String data;
	private String uri;
	private String videoImg;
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

	public String getVideoImg() {
		return videoImg;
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
