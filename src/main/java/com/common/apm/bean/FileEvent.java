/*
 * An APM event that records its log entries in a file on disk. One constructor takes the path of
 * an existing log file and reads the message id back from the file name. The other constructor, or
 * an empty path, gets a random UUID as its id. writeLogEntry opens the file the first time it is
 * called, creating it under the app's files directory if there is no path yet, and appends tagged
 * entries. The upload methods add the message id and business type before handing off to
 * EventBean.
 */
package com.common.apm.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import event.EventType2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONObject;

public final class FileEvent extends EventBean {
    public final String messageId;
    public String filePath;
    public RandomAccessFile logFile;

    public FileEvent(EventType2 eventType, String filePath) {
        eventName = "apm_event";
        if (!TextUtils.isEmpty(filePath)) {
            // the file name starts with the message id followed by "_"
            String tempName = filePath.substring(filePath.lastIndexOf(File.separator));
            // The id is the text between the last separator and the first "_", e.g.
            // "/dir/abc_crash.log" gives tempName "/abc_crash.log" and messageId "abc".
            messageId = tempName.substring(1, tempName.indexOf("_"));
            this.filePath = filePath;
        } else {
            messageId = UUID.randomUUID().toString();
        }
        this.eventType = eventType;
    }

    public FileEvent(EventType2 eventType) {
        eventName = "apm_event";
        messageId = UUID.randomUUID().toString();
        this.eventType = eventType;
    }

    public void writeLogEntry(Context context, String entryName, String message) {
        String entryTag = String.format("<%s>\n", entryName);
        String entryTagEnd = String.format("</%s>\n\n", entryName);
        if (logFile == null) {
            File file = null;
            if (TextUtils.isEmpty(filePath)) {
                // The name follows messageId_typeName.log so the path constructor can recover the
                // same id from it later.
                String fileName = (messageId + "_" + eventType.typeName) + ".log";
                File folder = new File(context.getFilesDir() + File.separator + "APM");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                file = new File(folder, fileName);
                // An old file with the same name is deleted, so a new log starts empty.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // If creation fails, file stays null, so no stream is opened and filePath
                    // stays unset.
                    file = null;
                }
                if (file != null) {
                    filePath = file.getAbsolutePath();
                }
            } else {
                file = new File(filePath);
            }
            if (file != null) {
                try {
                    // append to the end of an existing log file
                    logFile = new RandomAccessFile(file, "rws");
                    logFile.seek(logFile.length());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each entry is "<name>\n", then the message in UTF-8 (skipped if empty), then
        // "</name>\n\n". Errors are printed, not thrown.
        try {
            logFile.write(entryTag.getBytes("UTF-8"));
            if (!TextUtils.isEmpty(message)) {
                logFile.write(message.getBytes("UTF-8"));
            }
            logFile.write(entryTagEnd.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventId() {
        return messageId;
    }

    @Override
    public String getCrashFilePath() {
        return filePath;
    }

    @Override
    public JSONObject fieldsToJson() {
        // Both upload methods put the same two fields into uploadFields before the superclass
        // builds its result.
        uploadFields.put("message_id", messageId);
        uploadFields.put("business_type", eventType.businessType);
        return super.fieldsToJson();
    }

    @Override
    public ArrayMap getUploadFields() {
        uploadFields.put("message_id", messageId);
        uploadFields.put("business_type", eventType.businessType);
        return super.getUploadFields();
    }

}
