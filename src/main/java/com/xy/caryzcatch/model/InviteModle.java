/*
 * Holds the two strings of the invite screen, both null if absent; no formatting or validation
 * happens here.
 */
package com.xy.caryzcatch.model;

/**
 * The user's own invitation code and the rules text.
 */
public class InviteModle {
    private String invitation_code;
    private String explain;

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
