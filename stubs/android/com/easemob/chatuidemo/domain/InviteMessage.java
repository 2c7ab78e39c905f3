// Stand-in for the Easemob UI demo's InviteMessage: a friend request received by the logged-in user.
package com.easemob.chatuidemo.domain;

public class InviteMessage {
    /**
     * Only two states exist here; the demo's enum also has refused and applied states.
     */
    public enum InviteMesageStatus { BEINVITEED, AGREED }

    private String from;
    private String reason;
    private long time;
    private InviteMesageStatus status = InviteMesageStatus.BEINVITEED;

    public InviteMessage() {
    }

    public InviteMessage(String from, String reason, long time) {
        this.from = from;
        this.reason = reason;
        this.time = time;
    }

    public String getFrom() {
        return from;
    }

    public String getReason() {
        return reason;
    }

    public long getTime() {
        return time;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}
