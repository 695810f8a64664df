/*
 * Holds one process-wide, mutable banner list in a static field.
 */
package com.calvirio.issue.PDFView;

import java.util.ArrayList;

public class GlobalVariable {
	
	public static ArrayList<GlobalModelForBanner> bannerImageList = new ArrayList<GlobalModelForBanner>();
	
	
}
