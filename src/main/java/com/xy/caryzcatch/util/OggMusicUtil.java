/*
 * Plays the app's sound set through one MediaPlayer per raw audio resource, held by a lazily
 * created singleton. loadOgg must run before anything plays; until then every player is null and
 * each method does nothing. Three background tracks loop and are gated by the game-music
 * preference, while the other sounds are gated by the button-sound preference, both read from
 * SharedPreferenceUtil at each call.
 */
package com.xy.caryzcatch.util;

import android.media.MediaPlayer;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;

public class OggMusicUtil {

    private static OggMusicUtil gameMusicUtil;
    /**
     * Three looping background players (BGM, infinite, thrumde) and seven non-looping effect
     * players; all stay null until loadOgg and again after release.
     */
    private MediaPlayer mediaPlayerBGM, mediaPlayerMove, mediaPlayerClaw, mediaPlayerSuccess, mediaPlayerFailed,mediaPlayerPlay,mediaPlayerDraw,mediaPlayerResult,infiniteBgm,thrumdeBgm;

    private OggMusicUtil() {

    }

    /**
     * MediaPlayer.create returns an already prepared player, or null when the resource cannot be
     * loaded, which is why every later use checks for null.
     */
    public void loadOgg() {
        mediaPlayerBGM = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.bgm);
        mediaPlayerMove = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.move);
        mediaPlayerClaw = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.claw);
        mediaPlayerSuccess = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.success);
        mediaPlayerFailed = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.failed);
        mediaPlayerPlay = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.game_start_1);
        mediaPlayerDraw = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.drawchest);
        mediaPlayerResult = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.drawresult);
        infiniteBgm = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.infinite);
        thrumdeBgm = MediaPlayer.create(BaseApp.getBaseApp(), R.raw.thrumde);
        // Only the three background tracks loop; the effects stop at their end.
        if (mediaPlayerBGM != null)
            mediaPlayerBGM.setLooping(true);
        if(infiniteBgm != null)
            infiniteBgm.setLooping(true);
        if(thrumdeBgm != null)
            thrumdeBgm.setLooping(true);
    }

    /**
     * A fresh instance from here has no players until loadOgg is called on it.
     */
    public static OggMusicUtil getInstance() {
        if (gameMusicUtil == null)
            gameMusicUtil = new OggMusicUtil();
        return gameMusicUtil;
    }

    /**
     * Clears the singleton first, so the next getInstance() gives a new instance that needs
     * loadOgg() again. Each player is released, which frees its native resources, and dropped.
     */
    public void release() {
        gameMusicUtil = null;
        if (mediaPlayerBGM != null) {
            mediaPlayerBGM.release();
            mediaPlayerBGM = null;
        }
        if (mediaPlayerMove != null) {
            mediaPlayerMove.release();
            mediaPlayerMove = null;
        }
        if (mediaPlayerClaw != null) {
            mediaPlayerClaw.release();
            mediaPlayerClaw = null;
        }
        if (mediaPlayerSuccess != null) {
            mediaPlayerSuccess.release();
            mediaPlayerSuccess = null;
        }
        if (mediaPlayerFailed != null) {
            mediaPlayerFailed.release();
            mediaPlayerFailed = null;
        }
        if (mediaPlayerPlay != null) {
            mediaPlayerPlay.release();
            mediaPlayerPlay = null;
        }
        if (mediaPlayerDraw != null) {
            mediaPlayerDraw.release();
            mediaPlayerDraw = null;
        }
        if (mediaPlayerResult != null) {
            mediaPlayerResult.release();
            mediaPlayerResult = null;
        }
        if (infiniteBgm != null) {
            infiniteBgm.release();
            infiniteBgm = null;
        }
        if (thrumdeBgm != null) {
            thrumdeBgm.release();
            thrumdeBgm = null;
        }
    }

    /**
     * start() on a paused player resumes where it stopped; after stopNormalBgm it plays from the
     * beginning once the asynchronous prepare has finished.
     */
    public void startNormalBgm() {
        if (mediaPlayerBGM != null&&SharedPreferenceUtil.getInstance().getGameBgm()) {
            mediaPlayerBGM.start();
        }
    }

    public void startInfiniteBgm(){
        if(infiniteBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm()){
            infiniteBgm.start();
        }

    }

    public void startThrumbBgm(){
        if(thrumdeBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm()){
            thrumdeBgm.start();
        }
    }

    /**
     * The preference is read here too, so if it was switched off while a track plays, this call
     * leaves the track playing.
     */
    public void pauseNormalBgm() {
        if (mediaPlayerBGM != null&&SharedPreferenceUtil.getInstance().getGameBgm() && mediaPlayerBGM.isPlaying()) {
            mediaPlayerBGM.pause();
        }
    }

    /**
     * The same preference and isPlaying checks as in pauseNormalBgm apply to the other two
     * background tracks.
     */
    public void pauseInfiniteBgm(){
        if(infiniteBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm() && infiniteBgm.isPlaying()){
            infiniteBgm.pause();
        }

    }

    public void pauseThrumbBgm(){
        if(thrumdeBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm() && thrumdeBgm.isPlaying()){
            thrumdeBgm.pause();
        }
    }

    /**
     * A stopped MediaPlayer cannot start again until prepared, so prepareAsync follows stop; it
     * returns at once and the player becomes ready in the background, restarting from the
     * beginning on the next start.
     */
    public void stopNormalBgm() {
        if (mediaPlayerBGM != null&&SharedPreferenceUtil.getInstance().getGameBgm() && mediaPlayerBGM.isPlaying()) {
            mediaPlayerBGM.stop();
            mediaPlayerBGM.prepareAsync();
        }
    }

    public void stopInfiniteBgm(){
        if(infiniteBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm() && infiniteBgm.isPlaying()){
            infiniteBgm.stop();
            infiniteBgm.prepareAsync();
        }
    }

    public void stopThrumdeBgm(){
        if(thrumdeBgm != null&&SharedPreferenceUtil.getInstance().getGameBgm() && thrumdeBgm.isPlaying()){
            thrumdeBgm.stop();
            thrumdeBgm.prepareAsync();
        }
    }

    /**
     * Calling start while the clip is still playing lets it continue rather than restart; once it
     * has completed, start plays it again from the beginning.
     */
    public void moveAction() {
        if (mediaPlayerMove != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerMove.start();
    }

    public void catchAction() {
        if (mediaPlayerClaw != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerClaw.start();
    }

    public void catchSuccess() {
        if (mediaPlayerSuccess != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerSuccess.start();
    }

    public void catchFailed() {
        if (mediaPlayerFailed != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerFailed.start();
    }

    public void gameStart(){
        if(mediaPlayerPlay != null && SharedPreferenceUtil.getInstance().getButtonBgm()){
            mediaPlayerPlay.start();
        }
    }

    public void drawChest() {
        if (mediaPlayerDraw != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerDraw.start();
    }

    public void drawResult() {
        if (mediaPlayerResult != null && SharedPreferenceUtil.getInstance().getButtonBgm())
            mediaPlayerResult.start();
    }

}
