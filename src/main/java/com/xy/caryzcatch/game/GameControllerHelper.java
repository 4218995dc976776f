package com.xy.caryzcatch.game;

import com.xy.caryzcatch.model.DollMachineSocket;

/**
 * Receives the game socket's events from GameController. Every method does nothing by default, so
 * a listener overrides only what it needs. All calls arrive on the socket's reader thread.
 */
public abstract class GameControllerHelper {

    /**
     * Status of any machine (data_type 1).
     */
    public void dollMachineStatusChange(DollMachineSocket.DollMachineStatus dollMachineStatus) {
    }

    /**
     * A player entered or left the bound room (room_type 1, 2).
     */
    public void playerChange(DollMachineSocket.IntoRoomBean intoRoomBean) {
    }

    /**
     * The bound machine changed state (room_type 3).
     */
    public void machineStatusChange(DollMachineSocket dollMachineSocket) {
    }

    /**
     * Someone caught or nearly caught a doll on the bound machine (room_type 4).
     */
    public void catchStatusChange(DollMachineSocket.CatchStatus catchStatus) {
    }

    /**
     * The bound machine reports a catch (room_type 5).
     */
    public void catchSuccess() {
    }

    /**
     * The own round: status 1 started, 2 won, 3 failed (data_type 3).
     */
    public void gameStatusChange(int status, String log_id) {
    }

    /**
     * New number of gifts in the gift box (data_type 7).
     */
    public void giftNumChange(int giftNum) {
    }

    /**
     * A chat message (data_type 8).
     */
    public void message(DollMachineSocket.MessageInfoBean messageInfoBean) {
    }
}
