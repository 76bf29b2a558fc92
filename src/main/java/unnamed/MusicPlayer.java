/*
 * Holds two looping MIDI players loaded from JAR resources, one for zuantou.mid and one for
 * background music, each with its VolumeControl. playBgm() replaces the background player with a
 * new one for another resource. pauseMusic() and resumeMusic() stop and start that player only
 * while musicEnabled is true.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏音乐
 */
public final class MusicPlayer {

    /**
     * zuantou.mid 播放器
     */
    private Player menuPlayer;

    /**
     * 背景音乐播放器
     */
    private Player bgmPlayer;

    /**
     * zuantou.mid 音量
     */
    private VolumeControl menuVolume;

    /**
     * 背景音乐音量
     */
    private VolumeControl bgmVolume;

    /**
     * 游戏音量
     */
    private int volume;

    /**
     * 音乐开关
     */
    public boolean musicEnabled;

    /**
     * 构造函数
     */
    public MusicPlayer() {
        // Music starts disabled, so neither player is started here.
        volume = 100;
        musicEnabled = false;
        try {
            menuPlayer = Manager.createPlayer(getClass().getResourceAsStream(
                    "/zuantou.mid"), "audio/midi");
            // A loop count of -1 repeats playback indefinitely; realize() and prefetch() acquire
            // resources up front so that start() can begin promptly.
            menuPlayer.setLoopCount(-1);
            menuPlayer.realize();
            menuPlayer.prefetch();
            menuVolume = (VolumeControl)
                         menuPlayer.getControl("VolumeControl");
            bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
                    "/bg.mid"), "audio/midi");
            bgmPlayer.setLoopCount(-1);
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            bgmVolume = (VolumeControl)
                        bgmPlayer.getControl("VolumeControl");
        } catch (IOException e) {
            // If creation fails, the players and controls after the failing step stay null.
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放背景音乐
     */
    public final void playBgm(String fileId) {
        try {
            // The old player is stopped and closed, releasing its resources, before the reference
            // is replaced.
            bgmPlayer.stop();
            bgmPlayer.close();
            bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
                    fileId), "audio/midi");
            bgmPlayer.setLoopCount(-1);
            bgmPlayer.realize();
            bgmPlayer.prefetch();
            bgmVolume = (VolumeControl) bgmPlayer.getControl("VolumeControl");
            // The background player runs at half the stored volume: 100 / 2 = 50 on the 0–100
            // VolumeControl scale.
            bgmVolume.setLevel(volume / 2);
            // With music disabled, the new player stays prefetched but silent until resumeMusic()
            // runs with music enabled.
            if (musicEnabled) {
                bgmPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置音量
     */
    public final void resetVolume(int gameVolume) {
        // Sets the zuantou.mid player to the full level of 100, whatever gameVolume is.
        menuVolume.setLevel(100);
    }

    /**
     * 继续播放
     */
    public final void resumeMusic() {
        try {
            // Resume and pause both do nothing while music is disabled.
            if (musicEnabled) {
                bgmPlayer.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public final void pauseMusic() {
        try {
            if (musicEnabled) {
                bgmPlayer.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
