/*
 * Holds what is needed to publish one topic, plus the bookkeeping of its upload, as plain fields.
 * LLUploadManager sets the key and user id and reads the four local paths. It writes each uploaded
 * URL into the matching real*Path field and moves upLoadState through its values. The same object
 * is stored as a table row and posted on the EventBus. Several methods are other names for the
 * same fields, so a state, price or mount flag read through any of them is one value.
 */
package cc.selsanix.upload;

import cc.selsanix.datacenter.model.TopicLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic waiting to be published, kept in the upload_file table until it is. image_url, voice_url,
 * cover_url and video_url are the local files; the real*Path fields hold their URLs once uploaded.
 * upLoadState: 5 queued, 1 uploading, 0 uploaded and publishing, 3 published, 2 failed, 6 cancelled.
 */
public class UploadModel {
    /**
     * key is set by LLUploadManager.upload from the time and a UUID and, together with userId,
     * identifies the stored row.
     */
    private String key, language_id, userId, image_url, voice_url, cover_url, video_url, content,
            realImagePath, realVoicePath, realVideoPath, realCoverPath, channel_id;
    /**
     * upLoadCount rises by one on each attempt to publish; isMount is an int flag.
     */
    private int show_type, pay_type, upLoadState, upLoadCount, file_width, file_height, isMount;
    private float chat_time;
    private double unitPrice;
    /**
     * fileSize ends as the largest single file next has met, not a total.
     */
    private long duration, fileSize;
    /**
     * May be null; getTopicPolyList covers that case for readers.
     */
    private List<TopicLabel> topicLabels;
    private List<String> shareList;

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public String getLanguage_id() { return language_id; }

    public void setLanguage_id(String language_id) { this.language_id = language_id; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getImage_url() { return image_url; }

    public void setImage_url(String image_url) { this.image_url = image_url; }

    public String getVoice_url() { return voice_url; }

    public void setVoice_url(String voice_url) { this.voice_url = voice_url; }

    public String getCover_url() { return cover_url; }

    public void setCover_url(String cover_url) { this.cover_url = cover_url; }

    public String getVideo_url() { return video_url; }

    public void setVideo_url(String video_url) { this.video_url = video_url; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getRealImagePath() { return realImagePath; }

    public void setRealImagePath(String realImagePath) { this.realImagePath = realImagePath; }

    public String getRealVoicePath() { return realVoicePath; }

    public void setRealVoicePath(String realVoicePath) { this.realVoicePath = realVoicePath; }

    public String getRealVideoPath() { return realVideoPath; }

    public void setRealVideoPath(String realVideoPath) { this.realVideoPath = realVideoPath; }

    public String getRealCoverPath() { return realCoverPath; }

    public void setRealCoverPath(String realCoverPath) { this.realCoverPath = realCoverPath; }

    public String getChannel_id() { return channel_id; }

    public void setChannel_id(String channel_id) { this.channel_id = channel_id; }

    public int getShow_type() { return show_type; }

    public void setShow_type(int show_type) { this.show_type = show_type; }

    public int getPay_type() { return pay_type; }

    public void setPay_type(int pay_type) { this.pay_type = pay_type; }

    public int getUpLoadState() { return upLoadState; }

    public void setUpLoadState(int upLoadState) { this.upLoadState = upLoadState; }

    public int getUpLoadCount() { return upLoadCount; }

    public void setUpLoadCount(int upLoadCount) { this.upLoadCount = upLoadCount; }

    public int getFile_width() { return file_width; }

    public void setFile_width(int file_width) { this.file_width = file_width; }

    public int getFile_height() { return file_height; }

    public void setFile_height(int file_height) { this.file_height = file_height; }

    public int getIsMount() { return isMount; }

    public void setIsMount(int isMount) { this.isMount = isMount; }

    public float getChat_time() { return chat_time; }

    public void setChat_time(float chat_time) { this.chat_time = chat_time; }

    public double getUnitPrice() { return unitPrice; }

    public void setUnitPrice(double unitPrice) { this.unitPrice = unitPrice; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public long getFileSize() { return fileSize; }

    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public List<TopicLabel> getTopicLabels() { return topicLabels; }

    public void setTopicLabels(List<TopicLabel> topicLabels) { this.topicLabels = topicLabels; }

    public List<String> getShareList() { return shareList; }

    public void setShareList(List<String> shareList) { this.shareList = shareList; }

    /**
     * Percent of the files uploaded; not stored.
     */
    private transient int progress;

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    /**
     * getState, getStatus and getUploadState all return upLoadState.
     */
    public int getState() { return upLoadState; }

    public int getStatus() { return upLoadState; }

    public int getUploadState() { return upLoadState; }

    /**
     * getAmount and setPrice read and write unitPrice, the same field as getUnitPrice and
     * setUnitPrice.
     */
    public double getAmount() { return unitPrice; }

    public void setPrice(double price) { this.unitPrice = price; }

    /**
     * True only for 1; any other value stored by setIsMount or setSettingChecked reads as false.
     */
    public boolean isMount() { return isMount == 1; }

    public void setSettingChecked(int checked) { this.isMount = checked; }

    /**
     * Stores the caller's list itself, so later changes to that list show in shareList.
     */
    public void setShareModes(List<String> shareModes) { this.shareList = shareModes; }

    /**
     * The labels to publish; a draft saved without labels has none.
     */
    public List<TopicLabel> getTopicPolyList() {
        // With no labels set, each call hands out a fresh empty list, and items added to it are
        // not kept in the model.
        return topicLabels == null ? new ArrayList<TopicLabel>() : topicLabels;
    }

    /**
     * These four return the uploaded URLs from the real*Path fields, not the local paths. They
     * return an empty string for a file that is missing or not uploaded yet.
     */
    public String getImageUrl() { return realImagePath == null ? "" : realImagePath; }

    public String getVoiceUrl() { return realVoicePath == null ? "" : realVoicePath; }

    public String getCoverUrl() { return realCoverPath == null ? "" : realCoverPath; }

    public String getVideoUrl() { return realVideoPath == null ? "" : realVideoPath; }
}
