/*
 * Holds one record of plain fields, mixing text values such as log_id, brilliant and prompt with
 * int counters and times such as surplus, wait_time, total_time and playtime. Accessors only store
 * and return, so ints read 0 and strings read null when unset.
 */
package com.xy.caryzcatch.model;

public class MachineLog {

    private String log_id;
    /**
     * brilliant and l_brilliant are strings while surplus and infinite are ints, so any arithmetic
     * between them needs the strings parsed first.
     */
    private String brilliant;
    private String l_brilliant;
    private int infinite;
    private int surplus;
    private String characteristic;
    /**
     * This class fixes no unit for wait_time, total_time or playtime; all three are plain ints.
     */
    private int wait_time;
    private int total_time;
    private int playtime;
    private String prompt;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getBrilliant() {
        return brilliant;
    }

    public void setBrilliant(String brilliant) {
        this.brilliant = brilliant;
    }

    public String getL_brilliant() {
        return l_brilliant;
    }

    public void setL_brilliant(String l_brilliant) {
        this.l_brilliant = l_brilliant;
    }

    public int getInfinite() {
        return infinite;
    }

    public void setInfinite(int infinite) {
        this.infinite = infinite;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
