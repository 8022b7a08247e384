/*
 * Upload record: after the common fields it appends the caller's data as a single pdata field,
 * which A5UserRecordAPI.uploadData fills from A5UserRecordData.toJson.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

/**
 * @ClassName: UserRecordUpload
 * @Description: A5消息上报
 */
public class UserRecordUpload extends UserRecord {
    /**
     * Has no default, so pdata=null; is sent if setpData is never called.
     */
    private String pData;

    /**
     * 构造函数
     * 
     * @param header
     *            消息头
     */
    public UserRecordUpload(UserRecordHeader header) {
        super(header);
        setType(A5UserRecordType.UPLOAD);
    }

    @Override
    public String getContent() {
        String content = super.getContent();
        StringBuffer data = new StringBuffer(content);
        data.append("pdata").append("=").append(pData).append(";");
        return data.toString();
    }

    /**
     * @param pData
     *            设置要设置pData
     */
    public void setpData(String pData) {
        this.pData = pData;
    }
}
