package com.artifex.mupdf.sharing;

/**
 * Stand-in for the reader library's sharing screen of the same name.
 */
public class TwitterLogin extends SharingScreen {

	@Override
	String title() {
		return "Sign in to Twitter";
	}
}
