// Stand-in for com.umeng.socialize.UMShareConfig (Umeng share): share and auth options.
package com.umeng.socialize;

/**
 * Unlike the real SDK, these options sit in private fields that nothing reads, so they change no
 * behaviour here.
 */
public class UMShareConfig {
    private boolean openShareEditActivity, needAuthOnGetUserInfo;
    private int sinaAuthType, facebookAuthType, linkedInFriendScope;

    public UMShareConfig isOpenShareEditActivity(boolean open) {
        openShareEditActivity = open;
        return this;
    }

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }

    public UMShareConfig setSinaAuthType(int type) {
        sinaAuthType = type;
        return this;
    }

    public UMShareConfig setFacebookAuthType(int type) {
        facebookAuthType = type;
        return this;
    }

    public UMShareConfig setShareToLinkedInFriendScope(int scope) {
        linkedInFriendScope = scope;
        return this;
    }
}
