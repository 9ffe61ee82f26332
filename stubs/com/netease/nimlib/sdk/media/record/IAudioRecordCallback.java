/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): the voice
 * recorder, over Android's MediaRecorder (microphone to an .aac or .amr file).
 */
package com.netease.nimlib.sdk.media.record;

import java.io.File;

public interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);
}
