package com.taldaro.viewer.events;

public class Copyright{

	public String copyright;

	public Copyright() {

	}

	public Copyright(String copyright) {
		this.copyright = copyright;
	}
}
