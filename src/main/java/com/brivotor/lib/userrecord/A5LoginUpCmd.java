/*
 * Builds the login report command: the constructor takes the shared header from the
 * A5UserRecordAPI singleton, and getJsonData serializes the account and pwd set through the
 * setters into one JSON object.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: A5LoginUpCmd
 * @Description: 登录上报
 */
public class A5LoginUpCmd extends A5UpCmd {

    private String account = "";
    private String pwd = "";

    /**
     * 构造函数
     * @throws Exception
     */
    public A5LoginUpCmd() throws Exception {
        // A5UserRecordAPI.createInstance must have run first, because getInstance returns null
        // until then and reading header would then fail.
        super(A5UserRecordAPI.getInstance().header, A5UserRecordType.LOGIN);
    }

    /**
     * @Description: 获取A5LoginUpCmd类的json字符串
     * @return json字符串
     * @see com.brivotor.lib.userrecord.A5UpCmd#getJsonData()
     */
    @Override
    public String getJsonData() {
        JSONObject body = new JSONObject();
        String data = null;
        try {
            body.put("account", account);
            body.put("pwd", pwd);
            data = body.toString();
        } catch (JSONException e) {
        }
        return data;
    }

    /**
     * @param account
     *            设置要设置account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * @param pwd
     *            设置要设置pwd
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
