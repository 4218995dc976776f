// Stand-in for master.flame.danmaku.danmaku.model.DanmakuTimer (DanmakuFlameMaster): the danmaku
// clock in milliseconds since start.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
