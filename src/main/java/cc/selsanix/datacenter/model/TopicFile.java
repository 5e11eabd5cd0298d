/*
 * A Parcelable media attachment holding URLs for voice, image, cover, video and converted voice,
 * plus two long sizes and an int width and height. Its Parcel order differs from the field
 * declaration order: cover, video, file_size, file_length, file_width, file_height, image, voice,
 * voice_convert. Only writeToParcel and the Parcel constructor need to agree on that order, and
 * they do.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicFile implements Parcelable {

    private String voice_url;
    private String image_url;
    private String cover_url;
    private String video_url;
    /**
     * file_size and file_length are longs and go through the Parcel with writeLong/readLong, so
     * the reader must use readLong at their two positions.
     */
    private long file_size;
    private long file_length;
    /**
     * Width and height are ints, written after the two longs.
     */
    private int file_width;
    private int file_height;
    private String voice_convert_url;

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public long getFile_length() {
        return file_length;
    }

    public void setFile_length(long file_length) {
        this.file_length = file_length;
    }

    public int getFile_width() {
        return file_width;
    }

    public void setFile_width(int file_width) {
        this.file_width = file_width;
    }

    public int getFile_height() {
        return file_height;
    }

    public void setFile_height(int file_height) {
        this.file_height = file_height;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getVoice_convert_url() {
        return voice_convert_url;
    }

    public void setVoice_convert_url(String voice_convert_url) {
        this.voice_convert_url = voice_convert_url;
    }

    /**
     * Leaves the numeric fields at 0 and every URL null until the setters run.
     */
    public TopicFile(){

    }

    /**
     * Android rebuilds attachments through this CREATOR; newArray returns a null-filled array of
     * the given size.
     */
    public static final Creator<TopicFile> CREATOR = new Creator<TopicFile>() {
        @Override
        public TopicFile createFromParcel(Parcel source) {
            return new TopicFile(source);
        }

        @Override
        public TopicFile[] newArray(int size) {
            return new TopicFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes cover and video URLs first, then the four numbers, then the image, voice and
     * converted-voice URLs. Moving any write here without moving the matching read in the Parcel
     * constructor shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover_url);
        dest.writeString(video_url);
        dest.writeLong(file_size);
        dest.writeLong(file_length);
        dest.writeInt(file_width);
        dest.writeInt(file_height);
        dest.writeString(image_url);
        dest.writeString(voice_url);
        dest.writeString(voice_convert_url);
    }

    /**
     * Reads back in exactly the order of writeToParcel, not in declaration order; for example, the
     * third value read is file_size as a long.
     */
    protected TopicFile(Parcel in) {
        this.cover_url = in.readString();
        this.video_url = in.readString();
        this.file_size = in.readLong();
        this.file_length = in.readLong();
        this.file_width = in.readInt();
        this.file_height = in.readInt();
        this.image_url = in.readString();
        this.voice_url = in.readString();
        this.voice_convert_url = in.readString();
    }

    @Override
    public String toString() {
        return "TopicFile{" +
                ", voice_url='" + voice_url + '\'' +
                ", image_url='" + image_url + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", file_size=" + file_size +
                ", file_length=" + file_length +
                ", file_width=" + file_width +
                ", file_height=" + file_height +
                ", voice_convert_url=" + voice_convert_url +
                '}';
    }
}
