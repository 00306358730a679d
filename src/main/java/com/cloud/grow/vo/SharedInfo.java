/*
 * Holds the title, content, target address, picture and code for a share as strings. None is
 * checked or defaulted, so unset ones read as null.
 */
package com.cloud.grow.vo;

/**
 * 分享内容：标题、正文、目标地址、图片和分享码。
 */
public class SharedInfo {

	private String title;
	private String content;
	private String target;
	private String pic;
	private String code;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
