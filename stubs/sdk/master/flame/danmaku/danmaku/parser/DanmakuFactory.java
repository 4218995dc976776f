// Stand-in for master.flame.danmaku.danmaku.parser.DanmakuFactory (DanmakuFlameMaster): makes
// danmaku of a type (right-to-left scrolling here; other types give null).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public static DanmakuFactory create() {
        return new DanmakuFactory();
    }

    public BaseDanmaku createDanmaku(int type) {
        return type == BaseDanmaku.TYPE_SCROLL_RL ? new BaseDanmaku(type) : null;
    }
}
