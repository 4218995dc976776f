/*
 * Holds an upload token for Qiniu cloud storage as text, together with two int fields,
 * qiniu_token_ctime and qiniu_token_etime. Accessors only store and return them, and nothing here
 * checks the token against those times.
 */
package com.xy.caryzcatch.model;

public class QiniuToken {

    private String qiniu_token;
    private int qiniu_token_ctime;
    private int qiniu_token_etime;

    public String getQiniu_token() {
        return qiniu_token;
    }

    public void setQiniu_token(String qiniu_token) {
        this.qiniu_token = qiniu_token;
    }

    public int getQiniu_token_ctime() {
        return qiniu_token_ctime;
    }

    public void setQiniu_token_ctime(int qiniu_token_ctime) {
        this.qiniu_token_ctime = qiniu_token_ctime;
    }

    public int getQiniu_token_etime() {
        return qiniu_token_etime;
    }

    public void setQiniu_token_etime(int qiniu_token_etime) {
        this.qiniu_token_etime = qiniu_token_etime;
    }
}
