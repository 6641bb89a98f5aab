/*
 * Plain holder, not a RushObject, for the error, code and success strings plus an entity of any
 * type. Callers must cast entity back to whatever type was stored there.
 */
package it.cymeren.omniaapp.model;

public class HttpServerResponse {

	private String error;
	private String code;
	private String success;
	private Object entity;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}
}
