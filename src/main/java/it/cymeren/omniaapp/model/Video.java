/*
 * Adds a read-only videoImg to what it inherits from AbstractEntity.
 */
package it.cymeren.omniaapp.model;

public class Video extends AbstractEntity {

	private String videoImg;

	public String getVideoImg() {
		return videoImg;
	}
}
