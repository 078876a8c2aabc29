/*
 * Pairs a communication with the other participant so one Serializable object can back a
 * conversation list row. Equality depends only on the communication id, which lets a list lookup
 * such as indexOf find an older summary of the same conversation even when it is a different
 * object.
 */
package net.solnofen.android.model;

import java.io.Serializable;

import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

/**
 * Represents single summary for conversations list view.
 */
public class ConversationSummary implements Serializable {

    private CommunicationResponse communicationResponse;

    private UserResponse otherUser;

    /**
     * Compares communication ids only; if either summary has no communicationResponse, or this
     * one's id is null, the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConversationSummary)) {
            return false;
        }
        ConversationSummary conversation = (ConversationSummary) obj;
        return getCommunicationResponse().getId().equals(conversation.getCommunicationResponse().getId());
    }

    public CommunicationResponse getCommunicationResponse() {
        return communicationResponse;
    }

    public UserResponse getOtherUser() {
        return otherUser;
    }

    public void setCommunicationResponse(CommunicationResponse communicationResponse) {
        this.communicationResponse = communicationResponse;
    }

    public void setOtherUser(UserResponse otherUser) {
        this.otherUser = otherUser;
    }

}
