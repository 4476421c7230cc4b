/*
 * Serializable holder for one share: a title, body text, a target link and an image location,
 * passed to the share screen as an intent extra and read back by its getters.
 */
package duowan.com.xgamesdk.entity;

import java.io.Serializable;

public class ShareEntity implements Serializable {

	private static final long serialVersionUID = -7125408446149931149L;

	private String title;
	private String content;
	private String tagUrl;
	/**
	 * Either an http address or a local file path; the share screen tells them apart by the "http"
	 * prefix.
	 */
	private String imgUrl;

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTagUrl() {
		return tagUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setTagUrl(String tagUrl) {
		this.tagUrl = tagUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
