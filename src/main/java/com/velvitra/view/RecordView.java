package com.velvitra.view;

/** What a capture control reports: a tap takes a photo, a long press records until released. */
public interface RecordView {

    interface RecordListener {
        void onRecordStart();

        void onRecordFinish(int recordingTime);

        void onTakePhoto();
    }
}
