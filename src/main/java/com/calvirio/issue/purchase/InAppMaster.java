/*
 * Declares an activity whose only member is a package-visible Cipher field.
 */
package com.calvirio.issue.purchase;

import android.app.Activity;

import javax.crypto.Cipher;

public class InAppMaster extends Activity {

	Cipher cipher;
}
