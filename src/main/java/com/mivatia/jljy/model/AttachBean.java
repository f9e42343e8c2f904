/*
 * Carries one attachment's id, type and content address as strings and lets it travel in an
 * Android Parcel. writeToParcel writes the three fields in a fixed order, and CREATOR reads them
 * back in that same order. Adding or reordering a field therefore means changing both places
 * together.
 */
package com.mivatia.jljy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachBean implements Parcelable {

	private static final long serialVersionUID = 1L;

	// 附件ID
	private String Attach_id;

	// 文件类型
	private String Type;

	// 附件访问地址
	private String Content_url;

	public String getAttach_id() {
		return Attach_id;
	}

	public void setAttach_id(String attach_id) {
		Attach_id = attach_id;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getContent_url() {
		return Content_url;
	}

	public void setContent_url(String content_url) {
		Content_url = content_url;
	}


	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Attach_id);
		dest.writeString(this.Type);
		dest.writeString(this.Content_url);
	}

	public static final Parcelable.Creator<AttachBean> CREATOR = new Parcelable.Creator<AttachBean>() {

		@Override
		public AttachBean createFromParcel(Parcel source) {
			AttachBean mBean = new AttachBean();
			// Reads must follow the write order in writeToParcel exactly. Strings written as null
			// come back as null.
			mBean.Attach_id = source.readString();
			mBean.Type = source.readString();
			mBean.Content_url = source.readString();
			return mBean;
		}

		@Override
		public AttachBean[] newArray(int size) {

			return new AttachBean[size];
		}

	};

}
