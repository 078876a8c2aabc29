/*
 * Room entity for the questions table, holding a question's text and its choices as one
 * '#'-separated string, cached for ten days instead of the base one hour.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "questions")
public class QuestionResponse extends BaseResponse {
  @PrimaryKey
  public Long id;
  public String text;
  public String choicesJson;

  public String getChoices() {
    return choicesJson;
  }

  public String[] getChoicesArray() {
    // Example: "Yes#No#Maybe" splits into three choices; null gives null, and an empty string
    // gives one empty choice.
    return choicesJson != null ? choicesJson.split("#") : null;
  }

  public Long getId() {
    return id;
  }

  @Override public long getMaxExpiry() {
    // 1000 × 60 × 60 × 24 × 10 is 864,000,000 ms, ten days.
    return 1000L * 60 * 60 * 24 * 10;
  }

  public String getText() {
    return text;
  }

  public void setChoices(String choices) {
    this.choicesJson = choices;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Copies id and cacheExpiry as well, so the target takes on tempData's identity and expiry.
   */
  public void updateValues(QuestionResponse tempData) {
    this.id = tempData.id;
    this.text = tempData.text;
    this.choicesJson = tempData.choicesJson;
    this.cacheExpiry = tempData.cacheExpiry;
  }
}
