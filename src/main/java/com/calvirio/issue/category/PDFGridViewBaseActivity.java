package com.calvirio.issue.category;

/**
 * Base for the tablet issue shelf.
 */
public abstract class PDFGridViewBaseActivity extends BaseActivity {
}
