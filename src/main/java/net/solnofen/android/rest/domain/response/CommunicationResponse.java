/*
 * Room entity for the communication table, describing a conversation between a starter and a
 * counter user, with each side's reaction, the latest message, and match and read flags. Methods
 * that take a Context get the current user from SessionManager and decide which side that user is
 * on: the counter side if the IDs match, otherwise the starter side. getLastMessageData turns the
 * stored last-message fields into a MessageResponse, and updateValues copies changed fields from
 * another instance onto this one.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.enums.UserReaction;

import org.ocpsoft.prettytime.PrettyTime;

@Entity(tableName = "communication")
public class CommunicationResponse extends BaseResponse implements Serializable {

  private String starter;
  @TypeConverters(UserReactionConverter.class)
  private UserReaction starterReaction;
  private String counter;
  @TypeConverters(UserReactionConverter.class)
  private UserReaction counterReaction;
  @TypeConverters(DateConverter.class)
  private Date created ;
  /**
   * Not stored by Room, so a row read back has null here, which getDeleted reports as false.
   */
  @Ignore
  private Boolean deleted ;
  @TypeConverters(DateConverter.class)
  private Date updated;
  @TypeConverters(DateConverter.class)
  private Date lastFetched;
  @PrimaryKey @NonNull
  public Long id;
  private String lastMessage;
  private String lastMessager;
  private boolean isMatch;
  private boolean isReadByUser = false;
  public boolean isMessagingUnlocked;

  /**
   * True when either side has blocked, whichever side the current user is on.
   */
  public boolean getBlockedStatus() {
    if (starterReaction == UserReaction.BLOCK || counterReaction == UserReaction.BLOCK) return true;
    return false;
  }

  public String getCounter() {
    return counter;
  }

  public UserReaction getCounterReaction() {
    return counterReaction;
  }

  public Date getCreated() {
    return created;
  }

  /**
   * A user whose ID is not counter gets starterReaction, even one who matches neither side;
   * getCurrentUser must return a user, or this throws.
   */
  public UserReaction getCurrentUserReaction(Context context) {
    if (SessionManager.getInstance().getCurrentUser(context).getUserID().equals(counter)) return counterReaction;
    else return starterReaction;
  }

  public Boolean getDeleted() {
    // Turns a null into false, so callers never get null.
    return deleted == null ? false : deleted;
  }

  public Long getId() {
    return id;
  }

  public Date getLastFetched() {
    return lastFetched;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  /**
   * Example: the current user is "a", starter is "a", lastMessager is "b"; msgFrom becomes "b",
   * msgTo becomes "a", and st is true. lastMessager, starter and updated must be non-null, because
   * each is dereferenced; created is updated's millisecond time.
   */
  public MessageResponse getLastMessageData(Context context) {
    MessageResponse lastMessageData = new MessageResponse();
    lastMessageData.setContent(getLastMessage());
    lastMessageData.setMsgFrom(getLastMessager());
    String currentUserID = SessionManager.getInstance().getCurrentUser(context).getUserID();
    lastMessageData.setMsgTo(getLastMessager().equals(currentUserID) ? getOtherUserID(context) : currentUserID);
    lastMessageData.setSt(getStarter().equals(SessionManager.getInstance().getCurrentUser(context).getUserID()));
    lastMessageData.setUpdated(getUpdated());
    lastMessageData.setCreated(getUpdated().getTime());
    return lastMessageData;
  }

  public String getLastMessager() {
    return lastMessager;
  }

  /**
   * Returns starter only when the current user is counter, so any other ID, including one matching
   * neither side, gets counter.
   */
  public String getOtherUserID(Context context) {
    if (SessionManager.getInstance().getCurrentUser(context).getUserID().equals(counter)) return starter;
    else return counter;
  }

  public String getPrettyLastMessageTime() {
    // Formats updated as relative text in the device's default locale.
    return new PrettyTime(Locale.getDefault()).format(updated);
  }

  public String getStarter() {
    return starter;
  }

  public UserReaction getStarterReaction() {
    return starterReaction;
  }

  public Date getUpdated() {
    return updated;
  }

  public boolean isMatch() {
    return isMatch;
  }

  public boolean isMessagingUnlocked() {
    return isMessagingUnlocked;
  }

  public boolean isReadByUser() {
    return isReadByUser;
  }

  public void setCounter(String counter) {
    this.counter = counter;
  }

  public void setCounterReaction(UserReaction counterReaction) {
    this.counterReaction = counterReaction;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public void setDeleted(Boolean deleted) {
    this.deleted = deleted;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setLastFetched(Date lastFetched) {
    this.lastFetched = lastFetched;
  }

  public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
  }

  public void setLastMessager(String lastMessager) {
    this.lastMessager = lastMessager;
  }

  public void setMatch(boolean match) {
    isMatch = match;
  }

  public void setMessagingUnlocked(boolean messagingUnlocked) {
    isMessagingUnlocked = messagingUnlocked;
  }

  public void setReadByUser(boolean readByUser) {
    isReadByUser = readByUser;
  }

  public void setStarter(String starter) {
    this.starter = starter;
  }

  public void setStarterReaction(UserReaction starterReaction) {
    this.starterReaction = starterReaction;
  }

  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  /**
   * Leaves id, starter, counter, created, deleted, lastFetched, isMessagingUnlocked and
   * cacheExpiry unchanged, so the row keeps its identity and those values.
   */
  public void updateValues(CommunicationResponse communicationTempData) {
    this.starterReaction = communicationTempData.starterReaction;
    this.counterReaction = communicationTempData.counterReaction;
    this.lastMessage = communicationTempData.lastMessage;
    this.lastMessager = communicationTempData.lastMessager;
    this.isMatch = communicationTempData.isMatch;
    this.isReadByUser = communicationTempData.isReadByUser;
    this.setUpdated(communicationTempData.getUpdated());
  }
}
