/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): the voice
 * recorder, over Android's MediaRecorder (microphone to an .aac or .amr file).
 */
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC(".aac"), AMR(".amr");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
