/*
 * Models one decoded game-socket frame as a flat set of optional fields plus four nested types for
 * the structured payloads. GameControllerHelper documents which frame fills what. Data_type 1
 * carries doll_machine_status, 3 carries game_status with log_id, and 8 carries message_info.
 * Room_type 1 and 2 carry into_room, and room_type 4 carries catch_status. Fields a frame does not
 * carry keep their defaults: null for objects and strings, 0 for ints.
 */
package com.xy.caryzcatch.model;

import java.util.List;

/**
 * One text frame of the game socket. data_type picks which of the other fields are filled.
 */
public class DollMachineSocket {
    /**
     * Left at 0 when a frame omits it, which matches none of the data_type values
     * GameControllerHelper documents (1, 3, 7, 8).
     */
    private int data_type;
    private int login_info;
    private String client_id;
    /**
     * Filled for data_type 1. It describes whichever machine its own machine field names, not
     * necessarily the bound one.
     */
    private DollMachineStatus doll_machine_status;
    private String machine;
    /**
     * Second-level selector for room events: 1 and 2 mean a player entered or left, 3 a machine
     * state change, 4 a catch status, and 5 a catch success, as GameControllerHelper documents.
     */
    private int room_type;
    /**
     * Filled for room_type 1 and 2.
     */
    private IntoRoomBean into_room;
    /**
     * Filled for room_type 4.
     */
    private CatchStatus catch_status;
    /**
     * Outcome of the player's own round in data_type 3 frames: 1 started, 2 won, 3 failed. It is
     * read together with log_id.
     */
    private int game_status;
    private String log_id;
    private int shopping_num;
    /**
     * Filled for data_type 8 chat frames.
     */
    private MessageInfoBean message_info;
    /**
     * These top-level machine fields sit beside img, user_id, infinite, l_brilliant and
     * characteristic. For room_type 3 the whole frame is passed to machineStatusChange, so these
     * top-level fields are what that listener reads.
     */
    private int machine_status;
    private String img;
    private String user_id;
    private int infinite;
    private String l_brilliant;
    private String characteristic;

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public int getLogin_info() {
        return login_info;
    }

    public void setLogin_info(int login_info) {
        this.login_info = login_info;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public DollMachineStatus getDoll_machine_status() {
        return doll_machine_status;
    }

    public void setDoll_machine_status(DollMachineStatus doll_machine_status) {
        this.doll_machine_status = doll_machine_status;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }

    public IntoRoomBean getInto_room() {
        return into_room;
    }

    public void setInto_room(IntoRoomBean into_room) {
        this.into_room = into_room;
    }

    public CatchStatus getCatch_status() {
        return catch_status;
    }

    public void setCatch_status(CatchStatus catch_status) {
        this.catch_status = catch_status;
    }

    public int getGame_status() {
        return game_status;
    }

    public void setGame_status(int game_status) {
        this.game_status = game_status;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public int getShopping_num() {
        return shopping_num;
    }

    public void setShopping_num(int shopping_num) {
        this.shopping_num = shopping_num;
    }

    public MessageInfoBean getMessage_info() {
        return message_info;
    }

    public void setMessage_info(MessageInfoBean message_info) {
        this.message_info = message_info;
    }

    public int getMachine_status() {
        return machine_status;
    }

    public void setMachine_status(int machine_status) {
        this.machine_status = machine_status;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getInfinite() {
        return infinite;
    }

    public void setInfinite(int infinite) {
        this.infinite = infinite;
    }

    public String getL_brilliant() {
        return l_brilliant;
    }

    public void setL_brilliant(String l_brilliant) {
        this.l_brilliant = l_brilliant;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    /**
     * Payload for data_type 1: one machine's state, prices and per-series settings. Its infinite,
     * l_brilliant and characteristic are separate copies of the top-level fields of the same
     * names, so a data_type 1 listener reads the nested ones.
     */
    public static class DollMachineStatus {
        private String machine;
        private int status;
        private int infinite;
        private String characteristic;
        private String l_brilliant;
        private String brilliant;
        private int free;
        private int use;
        /**
         * One entry per series, or null when the frame omits the list, so check for null before
         * iterating.
         */
        private List<SeriesListBean> series_list;

        public String getMachine() {
            return machine;
        }

        public void setMachine(String machine) {
            this.machine = machine;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getInfinite() {
            return infinite;
        }

        public void setInfinite(int infinite) {
            this.infinite = infinite;
        }

        public String getCharacteristic() {
            return characteristic;
        }

        public void setCharacteristic(String characteristic) {
            this.characteristic = characteristic;
        }

        public String getL_brilliant() {
            return l_brilliant;
        }

        public void setL_brilliant(String l_brilliant) {
            this.l_brilliant = l_brilliant;
        }

        public String getBrilliant() {
            return brilliant;
        }

        public void setBrilliant(String brilliant) {
            this.brilliant = brilliant;
        }

        public int getFree() {
            return free;
        }

        public void setFree(int free) {
            this.free = free;
        }

        public int getUse() {
            return use;
        }

        public void setUse(int use) {
            this.use = use;
        }

        public List<SeriesListBean> getSeries_list() {
            return series_list;
        }

        public void setSeries_list(List<SeriesListBean> series_list) {
            this.series_list = series_list;
        }

        /**
         * Pairs a series id with two int settings for that series.
         */
        public static class SeriesListBean {
            private String series_id;
            private int s_infinite;
            private int s_lightning;

            public String getSeries_id() {
                return series_id;
            }

            public void setSeries_id(String series_id) {
                this.series_id = series_id;
            }

            public int getS_infinite() {
                return s_infinite;
            }

            public void setS_infinite(int s_infinite) {
                this.s_infinite = s_infinite;
            }

            public int getS_lightning() {
                return s_lightning;
            }

            public void setS_lightning(int s_lightning) {
                this.s_lightning = s_lightning;
            }
        }
    }

    /**
     * Player name and int status for room_type 1 and 2 frames. It has the same shape as
     * CatchStatus but is a separate type, so each listener method gets its own payload class.
     */
    public static class IntoRoomBean {
        private String username;
        private int status;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Name and int status of the player in a room_type 4 catch event.
     */
    public static class CatchStatus {
        private String username;
        private int status;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Chat payload for data_type 8. Room and user_id are strings, so comparing them with other ids
     * needs equals, not ==.
     */
    public static class MessageInfoBean {
        private String content;
        private String nickname;
        private String room;
        private String user_id;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
