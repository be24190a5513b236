/*
 * Serializable bean holding a rule record: an id, an int message type code, a string value, an int
 * response message id and a developer id. Plain getters and setters read and write these fields
 * with no validation.
 */
package com.renronor.model.wx;

import java.io.Serializable;

public class MessageRule implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable. Changing it makes previously written
	 * streams fail to deserialize.
	 */
	private static final long serialVersionUID = -1601858675170678070L;

	private int id;

	private int receiveMsgType;

	private String receiveValue;

	private int respondMsgId;

	private int developerId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReceiveMsgType() {
		return receiveMsgType;
	}

	public void setReceiveMsgType(int receiveMsgType) {
		this.receiveMsgType = receiveMsgType;
	}

	public String getReceiveValue() {
		return receiveValue;
	}

	public void setReceiveValue(String receiveValue) {
		this.receiveValue = receiveValue;
	}

	public int getRespondMsgId() {
		return respondMsgId;
	}

	public void setRespondMsgId(int respondMsgId) {
		this.respondMsgId = respondMsgId;
	}

	public int getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(int developerId) {
		this.developerId = developerId;
	}

}
