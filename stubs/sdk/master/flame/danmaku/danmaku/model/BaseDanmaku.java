// Stand-in for master.flame.danmaku.danmaku.model.BaseDanmaku (DanmakuFlameMaster): one comment
// with its text, style and start time.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public byte priority;
    public int padding;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    private final int type;
    private long time;

    /**
     * Constructible directly here, whereas in the library BaseDanmaku is abstract.
     */
    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
