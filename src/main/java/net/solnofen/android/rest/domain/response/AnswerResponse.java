package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * A user's answer to one question, cached in the "answer" table and posted to the server as is.
 * expectationAnswerIndex is a bit mask of the answers the user accepts from others: bit i set
 * means answer index i matches.
 */
@Entity(tableName = "answer")
public class AnswerResponse implements Serializable {
  @PrimaryKey @NonNull
  public Long id;
  public String userId;
  public Long questionId;
  public int answerIndex;
  public int expectationAnswerIndex;

  public int getAnswerIndex() {
    return answerIndex;
  }

  public Long getQuestionId() {
    return questionId;
  }

  /**
   * True when the given answer index is one of the accepted answers.
   */
  public boolean isExpectationMatches(int answerIndex) {
    return (expectationAnswerIndex & (1 << answerIndex)) != 0;
  }

  public void setAnswerIndex(int answerIndex) {
    this.answerIndex = answerIndex;
  }

  public void setExpectationAnswerIndex(int expectationAnswerIndex) {
    this.expectationAnswerIndex = expectationAnswerIndex;
  }

  public void setQuestionId(Long questionId) {
    this.questionId = questionId;
  }
}
