/*
 * Download request record: after the common fields it lists the requested field names as a
 * bracketed, quoted, comma-separated keys value, and A5UserRecordAPI.downloadData sends it with a
 * callback that parses the reply.
 */
package com.brivotor.lib.userrecord;

import com.brivotor.lib.enums.A5UserRecordType;
import com.brivotor.lib.util.StringUtil;

/**
 * @ClassName: UserRecordDownload
 * @Description: 下载
 */
public class UserRecordDownload extends UserRecord {
    private String[] keys;

    /**
     * 构造函数
     * @param header UserRecordHeader消息格式对象
     */
    public UserRecordDownload(UserRecordHeader header) {
        super(header);
        setType(A5UserRecordType.DOWNLOAD);
    }

    @Override
    public String getContent() {
        String content = super.getContent();
        StringBuffer data = new StringBuffer(content);
        if (keys != null) {
            StringBuffer keyBuffer = new StringBuffer();
            int length = keys.length;
            // Empty keys are skipped and the rest are quoted and comma-joined, so {"a", "", "b"}
            // gives keys=["a","b"];
            for (int i = 0; i < length; i++) {
                if (!StringUtil.isEmptyStr(keys[i])) {
                    if (keyBuffer.length() > 0) {
                        keyBuffer.append(",");
                    }
                    keyBuffer.append("\"").append(keys[i]).append("\"");
                }
            }
            // If keys is null or every key is empty, no keys field is written at all.
            if (keyBuffer.length() > 0) {
                data.append("keys").append("=[").append(keyBuffer.toString())
                        .append("];");
            }
        }

        return data.toString();
    }

    /**
     * @Title: setKeys
     * @param keys
     */
    public void setKeys(String[] keys) {
        this.keys = keys;
    }
}
