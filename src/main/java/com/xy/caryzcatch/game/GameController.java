/*
 * Keeps one shared controller that turns game commands into JSON text sent through a
 * WebSocketService, and routes the messages that come back to registered listeners. Incoming
 * messages reach the subscriber built in the constructor, which switches on data_type. Machine
 * status goes to every listener. Room events go to the main listener only when they match the
 * bound machine. Gift counts go to the gift box listener. Commands flow once setControlUrl has
 * started the service and bindDollMachine has been called, and destroy tears the service down and
 * clears the shared instance.
 */
package com.xy.caryzcatch.game;

import com.google.gson.Gson;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.SingleSubscriber;

/**
 * GameController
 */
public class GameController {

    private final String TAG = "GameController";
    /**
     * Created lazily by getInstance and reset to null by destroy, so the next getInstance after a
     * destroy builds a fresh controller and socket service.
     */
    private static GameController gameController;

    private Gson gson;
    private WebSocketService webSocketService;

    private List<GameControllerHelper> gameControllerHelperList;
    /**
     * Only one main listener is held at a time. It alone receives room events, game status and
     * chat messages.
     */
    private GameControllerHelper mainGameControllerHelper;
    /**
     * Receives machine status broadcasts and the shopping count of data_type 7 messages.
     */
    private GameControllerHelper giftBoxListener;

    /**
     * gameAction sends nothing while this is empty, and data_type 2 room events are dropped unless
     * their machine field equals it.
     */
    private String dollMachineId;
    /**
     * Stored by getControl and put into every later gameAction payload, CATCH included, until the
     * next getControl replaces it.
     */
    private String log_id;
    private String direction = "1";

    /**
     * Handed to the service, which passes it every parsed message except data_type 4 and 6; the
     * service handles those two itself.
     */
    private SingleSubscriber<DollMachineSocket> socketSingleSubscriber;

    private GameController() {
        gameControllerHelperList = new ArrayList<>();
        gson = new Gson();
        webSocketService = new WebSocketService();

        socketSingleSubscriber = new SingleSubscriber<DollMachineSocket>() {
            @Override
            public void onSuccess(DollMachineSocket dollMachineSocket) {
                switch (dollMachineSocket.getData_type()) {
                    case 1: {
                        // A helper that is both in this list and set as main or gift box listener
                        // is notified once per role.
                        for (int i = 0; i < gameControllerHelperList.size(); i++) {
                            gameControllerHelperList.get(i).dollMachineStatusChange(dollMachineSocket.getDoll_machine_status());
                        }
                        if (mainGameControllerHelper != null) {
                            mainGameControllerHelper.dollMachineStatusChange(dollMachineSocket.getDoll_machine_status());
                        }
                        if (giftBoxListener != null) {
                            giftBoxListener.dollMachineStatusChange(dollMachineSocket.getDoll_machine_status());
                        }
                        break;
                    }
                    case 2: {
                        // Objects.equals also matches when both values are null, so with no
                        // machine bound only messages lacking a machine field get through.
                        if (Objects.equals(dollMachineId, dollMachineSocket.getMachine())) {
                            switch (dollMachineSocket.getRoom_type()) {
                                case 1:
                                // Room types 1 and 2 share one branch: both report the into_room
                                // value through playerChange.
                                case 2: {
                                    if (mainGameControllerHelper != null) {
                                        mainGameControllerHelper.playerChange(dollMachineSocket.getInto_room());
                                    }
                                    break;
                                }
                                case 3: {
                                    if (mainGameControllerHelper != null) {
                                        mainGameControllerHelper.machineStatusChange(dollMachineSocket);
                                    }
                                    break;
                                }
                                case 4: {
                                    if (mainGameControllerHelper != null) {
                                        mainGameControllerHelper.catchStatusChange(dollMachineSocket.getCatch_status());
                                    }
                                    break;
                                }
                                case 5: {
                                    if (mainGameControllerHelper != null) {
                                        mainGameControllerHelper.catchSuccess();
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Game status is not filtered by machine id, and the log id arrives with
                        // it.
                        if (mainGameControllerHelper != null) {
                            mainGameControllerHelper.gameStatusChange(dollMachineSocket.getGame_status(), dollMachineSocket.getLog_id());
                        }
                        break;
                    }
                    case 7: {
                        if (giftBoxListener != null) {
                            giftBoxListener.giftNumChange(dollMachineSocket.getShopping_num());
                        }
                        break;
                    }
                    case 8: {
                        if (mainGameControllerHelper != null) {
                            mainGameControllerHelper.message(dollMachineSocket.getMessage_info());
                        }
                        break;
                    }
                }
            }

            // Errors are ignored, so a failed delivery produces no callback to any listener.
            @Override
            public void onError(Throwable error) {

            }
        };

        webSocketService.setOnSocketStringCallback(socketSingleSubscriber);
    }

    public void claw() {
        gameAction("CATCH");
    }

    public void getControl(String log_id) {
        this.log_id = log_id;
        gameAction("GET_CONTROL");
    }

    /**
     * The first call builds the controller and its socket service, but nothing connects until
     * setControlUrl is called.
     */
    public static GameController getInstance() {
        if (gameController == null) {
            gameController = new GameController();
        }
        return gameController;
    }

    /**
     * 绑定娃娃机的ID
     *
     * @param dollMachineId
     */
    public void bindDollMachine(String dollMachineId) {
        this.dollMachineId = dollMachineId;
    }

    /**
     * 授权
     */
    public void sendToken() {
        webSocketService.sendToken();
    }

    /**
     * 操作娃娃机
     *
     * @param action
     */
    public void gameAction(String action) {
        // This guards against commands being sent before bindDollMachine has been called.
        if (TextUtil.isEmpty(dollMachineId)) {
            LogUtil.e("You must bind dollMachineId first");
            return;
        }
        // With action CATCH, direction "1" and log_id "42", the text becomes
        // {"data_type":"2","doll_controller":"CATCH","angle":"1","log_id":"42"}. If getControl was
        // never called, Java string concatenation writes the text null for log_id.
        String callTo = "{\"data_type\":\"2\",\"doll_controller\":\"" + action + "\",\"angle\":\"" + direction + "\",\"log_id\":\"" + log_id + "\"}";
        // sendMessage drops the text without error while no socket is open.
        webSocketService.sendMessage(callTo);
    }

    /**
     * 发送聊天信息
     *
     * @param content
     * @param room
     */
    public void sendIMInfo(String content, String room) {
        if (TextUtil.isEmpty(content)) {
            return;
        }
        // 聊天内容经 Gson 转义，避免破坏 JSON 结构
        String callTo =
                "{\"data_type\":\"4\",\"message_info\":{\"content\":" + gson.toJson(content) + ",\"room\":\"" + room + "\",\"user_id\":\"" + SharedPreferenceUtil.getInstance().getUserId() + "\"}}";
        webSocketService.sendMessage(callTo);
    }

    /**
     * 进入房间请求
     *
     * @param room
     */
    public void intoRoom(String room) {
        String callTo = "{\"data_type\":\"5\",\"action\":\"1\",\"room\":\"" + room + "\"}";
        webSocketService.sendMessage(callTo);
    }

    /**
     * 离开房间请求
     *
     * @param room
     */
    public void outRoom(String room) {
        String callTo = "{\"data_type\":\"5\",\"action\":\"2\",\"room\":\"" + room + "\"}";
        webSocketService.sendMessage(callTo);
    }

    /**
     * 抓取结果
     */
    public void checkResult() {
        // The bound machine id is sent as device_id. There is no empty check here, unlike
        // gameAction.
        String callTo = "{\"data_type\":\"6\",\"device_id\":\"" + dollMachineId + "\"}";
        webSocketService.sendMessage(callTo);
    }

    /**
     * 重新请求一次控制
     */
    public void retryGameAction() {
        String callTo = "{\"data_type\":\"7\"}";
        webSocketService.sendMessage(callTo);
    }

    /**
     * 添加一个游戏监听者
     *
     * @param gameControllerHelper
     */
    public void addGameControllerHelper(GameControllerHelper gameControllerHelper) {
        // Duplicates are allowed. A helper added twice is notified twice, and each remove call
        // drops only one occurrence.
        gameControllerHelperList.add(gameControllerHelper);
    }

    /**
     * 移除一个游戏监听者
     *
     * @param gameControllerHelper
     */
    public void removeGameControllerHelper(GameControllerHelper gameControllerHelper) {
        gameControllerHelperList.remove(gameControllerHelper);
    }

    /**
     * 设置游戏方向
     *
     * @param direction
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * 结束方法
     */
    public void destroy() {
        // The service is released first, which unsubscribes the callback so no message is routed
        // into the list after it is nulled. This instance must not be used after destroy; call
        // getInstance again.
        webSocketService.releaseSelf();
        webSocketService = null;
        gameControllerHelperList.clear();
        gameControllerHelperList = null;
        gameController = null;
    }

    public void removeMainGameControllerHelper(GameControllerHelper gameControllerHelper){
        // The identity check lets a leaving screen clear only its own registration, not a main
        // listener set since by someone else.
        if (gameControllerHelper == mainGameControllerHelper) {
            mainGameControllerHelper = null;
        }
    }

    public void setMainGameControllerHelper(GameControllerHelper gameControllerHelper) {
        this.mainGameControllerHelper = gameControllerHelper;
    }

    public void removeGiftBoxListener() {
        this.giftBoxListener = null;
    }

    public void setGiftBoxListener(GameControllerHelper giftBoxListener) {
        this.giftBoxListener = giftBoxListener;
    }

    public void setControlUrl(String url){
        // The request must be built before start, because the first LINK tick opens the socket
        // from that request. start is the Thread start, so it can run only once per service
        // instance.
        webSocketService.setUrl(url);
        webSocketService.start();
    }

    interface OnSocketStringCallback {
        void onSocketString(DollMachineSocket dollMachineSocket);
    }
}
