/*
 * A plain holder for six independent strings, each with a getter and a setter and no checks. Every
 * field stays null until it is set, and nothing here links the fields to each other.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public class NamedStrings {
	
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public String getFifth() {
		return fifth;
	}
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	public String getSixth() {
		return sixth;
	}
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}

}
