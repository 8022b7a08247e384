/*
 * Builds the notice-fetch report command on the singleton's shared header. getJsonData writes
 * dtype, which stays 1 because nothing changes it, the sid value read through
 * A5MemDataManager.getEncryptValue, and the caller's timestamp into a JSON string.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.data.A5MemDataManager;
import com.brivotor.lib.enums.A5UserRecordType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: A5NoticeUpCmd
 * @Description: 公告获取上报
 */
public class A5NoticeUpCmd extends A5UpCmd {
    private int dtype = 1;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp = 0;

    /**
     * 构造函数
     * 
     * @throws Exception
     */
    public A5NoticeUpCmd() throws Exception {
        super(A5UserRecordAPI.getInstance().header, A5UserRecordType.NOTICE);
    }

    /**
     * @Description: 获取A5NoticeUpCmd类的json字符串
     * @return json字符串
     * @see com.brivotor.lib.userrecord.A5UpCmd#getJsonData()
     */
    @Override
    public String getJsonData() {
        JSONObject body = new JSONObject();
        String data = null;
        try {
            body.put("dtype", dtype);
            body.put("sid", A5MemDataManager.shareDataManager()
                    .getEncryptValue("sid"));
            body.put("timestamp", timestamp);

            data = body.toString();
        } catch (JSONException e) {
        }
        return data;
    }

    /**
     * @param timestamp
     *            设置要设置timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
