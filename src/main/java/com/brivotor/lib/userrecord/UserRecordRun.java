/*
 * Run record: after the common fields it adds a first field, which A5UserRecordAPI.reportRun sets
 * to 1 when no first-run marker is stored yet and to 0 otherwise.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;

/**
 * @ClassName: UserRecordRun
 * @Description: 运行上报
 */
public class UserRecordRun extends UserRecord {
    /**
     * Defaults to false, so first=0 is sent unless setbFirstRun(true) is called.
     */
    private boolean bFirstRun = false;

    /**
     * 构造函数
     * @param header 消息格式
     */
    public UserRecordRun(UserRecordHeader header) {
        super(header);
        setType(A5UserRecordType.RUN);
    }

    @Override
    public String getContent() {
        String content = super.getContent();
        StringBuffer data = new StringBuffer(content);
        data.append("first").append('=').append(bFirstRun ? 1 : 0).append(';');

        return data.toString();
    }

    /**
     * @param bFirstRun
     *            设置要设置bFirstRun
     */
    public void setbFirstRun(boolean bFirstRun) {
        this.bFirstRun = bFirstRun;
    }
}
