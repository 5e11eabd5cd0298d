/*
 * Parcelable bundle of what to share: text, a URL, image and file paths, and one attached
 * Parcelable chosen by data_type. Unlike the JsonParcel models, it writes each field to the Parcel
 * by hand, so the constructor must read them back in exactly the same order.
 */
package cc.selsanix.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sheet sends. data_type tells what shareData is: 1 a User, 2 a Topic, 5 a
 * TopicLabel.
 */
public class Share implements Parcelable {
    private String title, content, share_url, imagePath, filePath;
    private String[] imagePaths;
    private int shareType, data_type;
    private Parcelable shareData;

    public Share() {
    }

    protected Share(Parcel in) {
        title = in.readString();
        content = in.readString();
        share_url = in.readString();
        imagePath = in.readString();
        filePath = in.readString();
        imagePaths = in.createStringArray();
        shareType = in.readInt();
        data_type = in.readInt();
        // Uses Share's class loader to find the concrete class of shareData, whose name
        // writeParcelable recorded. A null shareData comes back as null.
        shareData = in.readParcelable(Share.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(share_url);
        dest.writeString(imagePath);
        dest.writeString(filePath);
        // writeStringArray and createStringArray both handle a null array, so imagePaths may be
        // null.
        dest.writeStringArray(imagePaths);
        dest.writeInt(shareType);
        dest.writeInt(data_type);
        // This write stays last to match the read at the end of the constructor. Adding a field
        // means adding it at the same position on both sides.
        dest.writeParcelable(shareData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Share> CREATOR = new Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel in) {
            return new Share(in);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getShare_url() { return share_url; }

    public void setShare_url(String share_url) { this.share_url = share_url; }

    public String getImagePath() { return imagePath; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String[] getImagePaths() { return imagePaths; }

    public int getShareType() { return shareType; }

    public int getData_type() { return data_type; }

    public void setData_type(int data_type) { this.data_type = data_type; }

    public Parcelable getShareData() { return shareData; }

    public void setShareData(Parcelable shareData) { this.shareData = shareData; }
}
