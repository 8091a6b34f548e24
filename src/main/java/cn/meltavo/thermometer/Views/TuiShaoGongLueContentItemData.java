/*
 * Serializable holder for one fever-relief guide entry: a lead-in, two titled sections with their
 * content, and a short summary. The list row shows only the summary, while the whole object
 * travels in a Bundle to the content screen, which needs it to be Serializable. All fields start
 * as null until their setters are called.
 */
package cn.meltavo.thermometer.Views;

import java.io.Serializable;

public class TuiShaoGongLueContentItemData implements Serializable {
	
	private String instruction;		/* 引导语 */
	private String title1;			/* 标题1  */
	private String subContent1;		/* 子标题1内容 */
	private String title2;			/* 标题2  */
	private String subContent2;		/* 子标题2内容 */
	private String sampleInstruction;	/* 简介 */
	
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public String getTitle1() {
		return title1;
	}
	public void setTitle1(String title1) {
		this.title1 = title1;
	}
	public String getSubContent1() {
		return subContent1;
	}
	public void setSubContent1(String subContent1) {
		this.subContent1 = subContent1;
	}
	public String getTitle2() {
		return title2;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
	public String getSubContent2() {
		return subContent2;
	}
	public void setSubContent2(String subContent2) {
		this.subContent2 = subContent2;
	}
	public String getSampleInstruction() {
		return sampleInstruction;
	}
	public void setSampleInstruction(String sampleInstruction) {
		this.sampleInstruction = sampleInstruction;
	}

}
