package com.artifex.mupdf.sharing;

/**
 * Stand-in for the reader library's sharing screen of the same name.
 */
public class EmailSharing extends SharingScreen {

	@Override
	String title() {
		return "Share by e-mail";
	}
}
