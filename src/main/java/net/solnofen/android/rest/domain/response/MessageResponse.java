/*
 * Room entity for the messages table, holding one chat message: its conversation id, text, sender
 * and recipient IDs, a flag, and two times. created is a millisecond Long, while updated is a Date
 * stored through DateConverter. CommunicationResponse.getLastMessageData builds one of these from
 * a conversation's last-message fields.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;

import java.util.Date;

@Entity(tableName = "messages")
public class MessageResponse extends BaseResponse {
  public Long communicationId;
  public String content;
  public Long created;
  @PrimaryKey(autoGenerate = true)
  public Long id;
  public String msgFrom;
  public String msgTo;
  /**
   * getLastMessageData sets this true when the current user is the conversation's starter.
   */
  public boolean st;
  @TypeConverters(DateConverter.class)
  public Date updated;

  public Long getCommunicationId() {
    return communicationId;
  }

  public String getContent() {
    return content;
  }

  public Long getCreated() {
    return created;
  }

  public String getMsgFrom() {
    return msgFrom;
  }

  public String getMsgTo() {
    return msgTo;
  }

  public Date getUpdated() {
    return updated;
  }

  public boolean isSt() {
    return st;
  }

  public void setCommunicationId(Long communicationId) {
    this.communicationId = communicationId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setCreated(Long created) {
    this.created = created;
  }

  public void setMsgFrom(String msgFrom) {
    this.msgFrom = msgFrom;
  }

  public void setMsgTo(String msgTo) {
    this.msgTo = msgTo;
  }

  public void setSt(boolean st) {
    this.st = st;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }
}
