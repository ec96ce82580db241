/*
 * A parcelable holder for one announcement, with all fields public and set directly. writeToParcel
 * and the Parcel constructor write and read the sixteen fields in one fixed order. CREATOR
 * rebuilds an instance from a parcel through that constructor.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告: one pop-up announcement (a notice, a version update or a user agreement), handed to
 * MobileActivity in a Bundle and recorded by LogStore when shown.
 */
public class AnnounceInfo implements Parcelable {

    /**
     * Each kind carries a fixed number in value, from 1 to 3.
     */
    public enum Type {
        ANNOUNCE(1),
        UPDATE_VERSION(2),
        USER_AGGREMENT(3);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }

    public long noticeId;
    /**
     * A plain int rather than a Type, so nothing here checks that it matches one of the Type
     * numbers.
     */
    public int type;
    public String label;
    public String title;
    public String url;
    public String buttonText;
    public String agreementText;
    public String image;
    public String content;
    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;
    public String downloadUrl;
    public String appName;
    public String packageName;
    public String downloadExtra;

    public AnnounceInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later read onto the wrong
     * value.
     */
    protected AnnounceInfo(Parcel in) {
        noticeId = in.readLong();
        type = in.readInt();
        label = in.readString();
        title = in.readString();
        url = in.readString();
        buttonText = in.readString();
        agreementText = in.readString();
        image = in.readString();
        content = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
        downloadUrl = in.readString();
        appName = in.readString();
        packageName = in.readString();
        downloadExtra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(noticeId);
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(buttonText);
        dest.writeString(agreementText);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
        dest.writeString(downloadUrl);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(downloadExtra);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires this exact static name; the system looks it up when unparceling.
     */
    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
