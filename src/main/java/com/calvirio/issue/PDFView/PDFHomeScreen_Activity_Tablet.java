/*
 * Shows one category's PDF issues as shelves of covers, three per row in landscape and two
 * otherwise, and lets the user download, pause, resume, cancel, open, delete or buy each issue. At
 * start the issue list is fetched from the server and written into the PdfDetails table, or, when
 * offline, read straight from what that table already holds. Every draw then runs getValuesFromDb
 * or the tab query, then createSelfView and addPdfIntoSelf, which build the rows and bind each
 * item's widgets. Downloads run in parallel as DownloadPdf_AsynchTask, are tracked by pid in the
 * static listAsynch, and a redraw points a running task's widget holder at the new widgets so its
 * progress keeps showing. Item controls carry their index into displayPdfInfo as a tag, and since
 * several methods close the shared database fields, each query path reopens sqlitedb from mydb
 * first.
 */
package com.calvirio.issue.PDFView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calvirio.issue.R;
import com.calvirio.issue.category.BannerDownloadAsynchTask;
import com.calvirio.issue.category.BaseActivity;
import com.calvirio.issue.category.PDFGridViewBaseActivity;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.SlideHolder;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.settings.WebViewActivity;
import com.calvirio.issue.url.URL_Key;
import com.calvirio.issue.url.UrlConnectionWithoutJson;
import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.sharing.EmailSharing;
import com.artifex.mupdf.sharing.FacebookSharing;
import com.artifex.mupdf.sharing.TwitterLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, side-menu and tab buttons and as the long-click
 * listener of every cover; the item handlers previewClick, imageClick, downloadClick, pouseClick
 * and cancelClick take the clicked view and read its tag as the item's index.
 */
public class PDFHomeScreen_Activity_Tablet extends PDFGridViewBaseActivity
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Database helper; initializationView, isFileExist and a finishing download each put a new
     * helper here, and the query methods close it after use.
     */
    DataBaseHelperForCategory mydb;
    /**
     * Shared handle on the category database; getValuesFromDb, the tab query, isFileExist and a
     * finished download close it, so every path that queries again first reopens it from mydb.
     */
    private SQLiteDatabase sqlitedb;
    private Context context;
    /**
     * Issues shown right now, in display order; an item's tag is its index in this list.
     */
    private ArrayList<PdfModel> displayPdfInfo;
    /**
     * Issues parsed from the server reply, written into PdfDetails only once the reply has
     * produced at least one record.
     */
    private ArrayList<PdfModel> pdfDetailList;
    /**
     * Vertical container holding one inflated shelf per row of covers.
     */
    LinearLayout gridview;
    SlideHolder slide;
    ImageButton menu, settings;
    RelativeLayout bannerBase;
    ProgressBar bannerProgress, mProgressBar;
    /**
     * Orientation read from the configuration: landscape picks three columns, anything else two;
     * on a phone onCreate never reads it, so it stays 0 and the first draw uses two.
     */
    private int mOrient;
    int k;
    Button tab1, tab2, tab3;
    DisplayImageOptions options;
    /**
     * Cover URLs, one per entry of displayPdfInfo at the same index.
     */
    String[] imageUrls;
    /**
     * Folder on external storage for this category, holding both the downloaded PDFs and the saved
     * cover images.
     */
    String sdCardPath;
    /**
     * Cover image of each displayed item in displayPdfInfo order; downloads disable and re-enable
     * the entry at their index.
     */
    ArrayList<ImageView> gridImageList;
    Context mContext;
    ImageView bannerImage;
    /**
     * Index of the next issue addPdfIntoSelf places; it runs across all shelves of one draw, so it
     * must be reset to 0 before each redraw.
     */
    int scrollCount = 0;
    boolean isOrientationPerform = false;
    final Handler handler = new Handler();
    // refreshes the progress of running downloads on the shelf drawn last; a redraw replaces it
    Timer progressTimer;
    /**
     * Downloads that are running or paused, at most three, keyed by pid; being static it outlives
     * the shelves it was made for, and isFileExist, addPdfIntoSelf and createSelfView all read it.
     */
    public static ArrayList<OrientationMaintainView> listAsynch;
    /**
     * Paused downloads with the byte count, progress and size text saved at the pause; resuming
     * removes the entry.
     */
    ArrayList<PlayAndPouseModel> playAndPouseList;
    /**
     * Pids of downloads that have been resumed; the shown code only adds to it.
     */
    ArrayList<String> forSeprationpouse;
    ArrayList<OrientationMaintainView> PlayPouseListForViewVisiblity;
    byte[] bytes;
    /**
     * Covers saved to the card since the last rotation; saving stops once it reaches the number of
     * displayed issues.
     */
    int downloadingCount = 0;
    byte[] mergedByte;
    ViewFlipper bannerBaseFlipper;
    /**
     * Current tab filter; "available" and "Downloaded" go into the SQL as they stand, and SQLite
     * compares text case-sensitively, so they must match the stored _pdfStatus values exactly.
     */
    String pdfViewFilter = "allPdf";
    /**
     * Set to false before a fresh download is built and to true before a resumed one; each
     * DownloadPdf_AsynchTask copies it when constructed.
     */
    boolean isContinueProcessRunning = false;
    TextView clonepdfSize, pdfSizeText;
    public static ArrayList<AsyncTask<Void, Void, Void>> lastProgressAsynchTask;
    SeekBar cloneSeekBar, downloadProgress_Seekbar;
    /**
     * Widget holders of the displayed items in display order, so pdfInvisibleView.get(tag) reaches
     * the item whose control was clicked.
     */
    ArrayList<Pdf_Invisible_Views> pdfInvisibleView;
    /**
     * One entry per displayed item whose download is running, rebuilt on every draw; the progress
     * timer reads entries 0 to 2.
     */
    ArrayList<MaintainProgressModel> progressSeekList;
    /**
     * Category id from the cat_id extra; it scopes every PdfDetails query and update and names the
     * storage folder.
     */
    private String categoryId;

    private boolean readyToPurchase = false;
    /**
     * Dialog id passed to showDialog for the sharing menu built in onCreateDialog.
     */
    private static final int DIALOG_SHARING_MENU = 1;

    /************* Facebook code here *****************/
    private SimpleFacebook mSimpleFacebook;

    ArrayList<Integer> cancel_tag;

    /**
     * Set by parsePdfJson and read by DownloadFilesTask.onPostExecute to choose between storing
     * the list and the server-error toast.
     */
    private boolean responceCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A tablet gets the grid layout and keeps its current orientation, which decides the
        // column count; a phone is locked to portrait and gets the list layout.
        if (SessionManager.getDeviceSelection()) {

            android.content.res.Resources appR = this.getBaseContext()
                    .getResources();
            android.content.res.Configuration cfg = appR.getConfiguration();
            mOrient = cfg.orientation;
            setContentView(R.layout.pdfgrid_base);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.categories00list);
        }

        mContext = this;
        // The shared image loader must be configured before addPdfIntoSelf asks it for covers.
        BaseActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        gridImageList = new ArrayList<ImageView>();
        // PdfModel.ispdfView is a static flag; it is set true on entry here and changed again by
        // onBackPressed and pdfClick.
        PdfModel.ispdfView = true;
        pdfInvisibleView = new ArrayList<Pdf_Invisible_Views>();
        cancel_tag = new ArrayList<Integer>();
        mydb = new DataBaseHelperForCategory(mContext);
        sqlitedb = mydb.getReadableDatabase();

        //get to which category it belong to
		categoryId = getIntent().getStringExtra("cat_id");

        initializationView();
        downloadBannerImage();

        // The static download list is replaced here, so a new instance of this screen starts with
        // no tracked downloads even if tasks from an earlier one are still running.
        listAsynch = new ArrayList<OrientationMaintainView>();
        lastProgressAsynchTask = new ArrayList<AsyncTask<Void, Void, Void>>();
        playAndPouseList = new ArrayList<PlayAndPouseModel>();
        forSeprationpouse = new ArrayList<String>();
        PlayPouseListForViewVisiblity = new ArrayList<OrientationMaintainView>();

        // Online, the list is fetched and stored first and the shelves are drawn from
        // DownloadFilesTask.onPostExecute; offline, the shelves come straight from what PdfDetails
        // already holds.
        if (new ConnectionDetector(mContext).isConnectingToInternet()) {

            // Download the Data fom the Url
            String finalUrl = URL_Key.GET_PDF_ACCORDING_TO_CATEGORYId
                    + "&cat_id=" + categoryId + "&app_name="
                    + getString(R.string.application_name);
            new DownloadFilesTask().execute(finalUrl);

        } else {
            if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
                getValuesFromDb(3);
            } else {
                getValuesFromDb(2);
            }


        }

    }

    /**
     * Fills the banner from the BannerImageInfo rows for this device type and hides it when there
     * are none.
     */
    private void downloadBannerImage() {
        // Extract all banner images here
        sqlitedb = mydb.getReadableDatabase();
        String query;
        if (SessionManager.getDeviceSelection()) {
            query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
        } else {
            query = "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";
        }

        Cursor mcCursor = sqlitedb.rawQuery(query, null);
        mcCursor.moveToFirst();
        // With rows and a connection the cursor is handed, still open, to
        // BannerDownloadAsynchTask; without a connection it is closed here, and a narrower query
        // picks the banners that match the tablet's current orientation.
        if (mcCursor.getCount() > 0) {
            // with internet
            if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                BannerDownloadAsynchTask bannerImageDowload = new BannerDownloadAsynchTask(
                        bannerProgress, mContext, mcCursor, bannerBaseFlipper,
                        bannerBase);

                // without internet
            } else {
                mcCursor.close();
                // Only for tablet case...
                if (SessionManager.getDeviceSelection()) {
                    if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

                        query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";

                        executeQueryGetImageName(query, bannerBaseFlipper,
                                bannerBase, bannerProgress, mContext);

                    } else {

                        query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";

                        executeQueryGetImageName(query, bannerBaseFlipper,
                                bannerBase, bannerProgress, mContext);
                    }
                    // Phone case
                } else {
                    query = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
                    executeQueryGetImageName(query, bannerBaseFlipper,
                            bannerBase, bannerProgress, mContext);
                }
            }

        } else {
            bannerBase.setVisibility(View.GONE);
            mcCursor.close();
        }

    }

    /**
     * Looks up the shared header and banner views and wires their clicks; the facebook, twitter,
     * web and tab buttons exist only in the tablet layout, so they are looked up only then.
     */
    private void initializationView() {

        context = this;
        // This helper replaces the one made in onCreate, and downloadBannerImage opens its
        // database from this one.
        mydb = new DataBaseHelperForCategory(context);
        settings = (ImageButton) findViewById(R.id.settings);
        settings.setOnClickListener(this);

        menu = (ImageButton) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        gridview = (LinearLayout) findViewById(R.id.gridview);
        slide = (SlideHolder) findViewById(R.id.slideHolder);
        bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
        bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);
        bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);

        // For Tablet only
        if (SessionManager.getDeviceSelection()) {

            Button facebook = (Button) findViewById(R.id.facebook);
            Button twitter = (Button) findViewById(R.id.twitter);
            Button web = (Button) findViewById(R.id.web);
            facebook.setOnClickListener(this);
            twitter.setOnClickListener(this);
            web.setOnClickListener(this);

            tab1 = (Button) findViewById(R.id.alltab1);
            tab2 = (Button) findViewById(R.id.availabletab2);
            tab3 = (Button) findViewById(R.id.downloadtab3);
            tab1.setOnClickListener(this);
            tab2.setOnClickListener(this);
            tab3.setOnClickListener(this);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("Category id ", "is here" + categoryId);

        // super has already finished the activity; the static PdfModel.ispdfView flag is then left
        // true only for category "0" and false for any other.
        if (categoryId.equalsIgnoreCase("0")) {
            PdfModel.ispdfView = true;
        } else {
            PdfModel.ispdfView = false;
        }

    }

    /**
     * Called in place of a restart, so fields and running downloads survive and only the shelves
     * are rebuilt for the new width: three columns in landscape, two otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("CONFIGURATION CHANGE", "COnfigiration" + pdfViewFilter);

        // Resetting the counter lets the redraw save covers to the card again.
        downloadingCount = 0;

        if (pdfViewFilter.equalsIgnoreCase("allpdf")) {
            // displayPdfInfo is still null when the rotation comes before the first list is
            // loaded, which this catch absorbs.
            try {
                displayPdfInfo.clear();
            } catch (NullPointerException ne) {
            } catch (Exception e) {
            }

            // The lists are cleared together because the redraw refills them index by index from
            // 0; stale entries would make get(tag) reach the wrong item.
            cancel_tag.clear();
            pdfInvisibleView.clear();
            gridImageList.clear();
            // The last draw closed sqlitedb, so it is reopened before getValuesFromDb queries it.
            sqlitedb = mydb.getReadableDatabase();
            scrollCount = 0;
            gridview.removeAllViews();
            isOrientationPerform = true;
            android.content.res.Resources appR = this.getBaseContext()
                    .getResources();
            android.content.res.Configuration cfg = appR.getConfiguration();
            mOrient = cfg.orientation;

            if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

                getValuesFromDb(3);
            } else {
                getValuesFromDb(2);
            }
        } else {
            // A filtered tab redraws through the tab query so the same filter stays applied after
            // rotation.
            fillPdfaccordingtoTabBarSelection();
        }

    }

    /**
     * Routes the header, side-menu and tab buttons; each tab recolours the three tabs, stores its
     * filter and redraws.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.menu:
                showIconSharingDialog(context);
                break;

            case R.id.settings:
                slide.toggle();
                break;
            case R.id.facebook:
                // The three link buttons open the same web view screen, told which page to show by
                // the URL_TYPE extra.
                Intent i = new Intent(context, WebViewActivity.class);
                i.putExtra("URL_TYPE", "facebook");
                startActivity(i);
                break;
            case R.id.twitter:
                i = new Intent(context, WebViewActivity.class);
                i.putExtra("URL_TYPE", "twitter");
                startActivity(i);
                break;
            case R.id.web:
                i = new Intent(context, WebViewActivity.class);
                i.putExtra("URL_TYPE", "web");
                startActivity(i);
                break;

            case R.id.alltab1:
                tab1.setBackgroundResource(R.drawable.tab00selected);
                tab2.setBackgroundResource(R.drawable.tab00unselected);
                tab3.setBackgroundResource(R.drawable.lasttab00unselected);

                pdfViewFilter = "allPdf";
                fillPdfaccordingtoTabBarSelection();

                break;

            case R.id.availabletab2:

                tab1.setBackgroundResource(R.drawable.tab00unselected);
                tab2.setBackgroundResource(R.drawable.tab00selected);
                tab3.setBackgroundResource(R.drawable.lasttab00unselected);

                pdfViewFilter = "available";
                fillPdfaccordingtoTabBarSelection();

                break;

            case R.id.downloadtab3:

                tab1.setBackgroundResource(R.drawable.tab00unselected);
                tab2.setBackgroundResource(R.drawable.tab00unselected);
                tab3.setBackgroundResource(R.drawable.lasttab00selected);

                pdfViewFilter = "Downloaded";
                fillPdfaccordingtoTabBarSelection();
                break;

            default:
                break;
        }

    }

    /**
     * Clears the current shelves and redraws them with the stored filter and the current column
     * count.
     */
    private void fillPdfaccordingtoTabBarSelection() {
        // If displayPdfInfo is still null, the first statement throws and the catch skips the
        // rest, so the database is not reopened and mOrient keeps its last value.
        try {
            displayPdfInfo.clear();
            cancel_tag.clear();
            pdfInvisibleView.clear();
            gridImageList.clear();
            sqlitedb = mydb.getReadableDatabase();
            scrollCount = 0;
            gridview.removeAllViews();
            isOrientationPerform = true;
            android.content.res.Resources appR = this.getBaseContext()
                    .getResources();
            android.content.res.Configuration cfg = appR.getConfiguration();
            mOrient = cfg.orientation;
        } catch (Exception e) {
        }

        if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

            getValuesFromDataBaseAccordingtoTabBarClick(3, pdfViewFilter);
        } else {

            getValuesFromDataBaseAccordingtoTabBarClick(2, pdfViewFilter);
        }

    }

    /**
     * Shows the sharing menu; any exception from showDialog is swallowed, so a failure just shows
     * nothing.
     */
    private void showIconSharingDialog() {
        try {
            showDialog(DIALOG_SHARING_MENU);

        } catch (Exception e) {
        }
    }

    private AlertDialog dialogshare;

    /**
     * Builds and shows the sharing dialog itself and returns null; Activity keeps no managed
     * dialog for a null result, so every showDialog call rebuilds it, and dialogshare always holds
     * the latest one, which the buttons dismiss.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_SHARING_MENU:
                LayoutInflater factoryshare = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View textEntryViewshare = factoryshare.inflate(
                        R.layout.sharing, null);
                ImageButton fb = (ImageButton) textEntryViewshare
                        .findViewById(R.id.facebook);
                ImageButton twit = (ImageButton) textEntryViewshare
                        .findViewById(R.id.twitter);
                ImageButton mail = (ImageButton) textEntryViewshare
                        .findViewById(R.id.email);

                // Facebook sharing needs a login first; the sharing screen is opened from
                // mOnLoginListener.onLogin.
                fb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        dialogshare.dismiss();

                        mSimpleFacebook.login(mOnLoginListener);

                    }
                });

                // Twitter and e-mail sharing open their screens directly, flagged with
                // isFromCategoryList as the Facebook path is.
                twit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogshare.dismiss();

                        Intent myIntent = new Intent(mContext,
                                TwitterLogin.class);
                        myIntent.putExtra("isFromCategoryList", true);
                        startActivity(myIntent);

                    }
                });

                mail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogshare.dismiss();
                        Intent myIntent = new Intent(mContext,
                                EmailSharing.class);
                        myIntent.putExtra("isFromCategoryList", true);
                        startActivity(myIntent);

                    }
                });

                AlertDialog.Builder buildershare = new AlertDialog.Builder(
                        this);
                buildershare.setView(textEntryViewshare);
                dialogshare = buildershare.create();
                dialogshare.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogshare.setCanceledOnTouchOutside(true);

                // Pins the dialog to the top right corner: with RIGHT gravity x is the gap from
                // the right edge, and y puts it 50 pixels below the top.
                WindowManager.LayoutParams WMLP1 = dialogshare.getWindow()
                        .getAttributes();
                WMLP1.x = 0; // x position
                WMLP1.y = 50; // y position
                WMLP1.gravity = Gravity.TOP | Gravity.RIGHT;
                dialogshare.getWindow().setAttributes(WMLP1);
                dialogshare.show();


                break;
            default:
                break;
        }
        return null;
    }

    /********* Facebook CODE HERE ***********/

    // Log in listener
    private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {

        @Override
        public void onFail(String reason) {
            Log.i("++++++++++", "onFail");
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i("++++++++++", "onException" + throwable.getMessage());
        }

        @Override
        public void onThinking() {
            Log.i("++++++++++", "onThinking");
        }

        // Only a successful login moves on, to the Facebook sharing screen; fail, exception,
        // thinking and declined permissions only log.
        @Override
        public void onLogin() {
            Intent myIntent = new Intent(mContext, FacebookSharing.class);
            myIntent.putExtra("isFromCategoryList", true);
            startActivity(myIntent);
            Log.i("++++++++++", "_______OnLogin");

        }

        @Override
        public void onNotAcceptingPermissions() {

            Log.i("++++++++++", "onNotAcceptingPermissions");

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a recreated activity gets the result before onResume
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // The result is handed to SimpleFacebook so its login flow can finish and call
        // mOnLoginListener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume so the sharing buttons have an instance bound to this
        // activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * Stops the progress timer so its tasks stop posting work against this activity's views after
     * it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /******* Ends ***********/

    class DownloadPdf_AsynchTask extends AsyncTask<String, String, String> {

        /**
         * One download of one issue into sdCardPath, either from the start or resumed from a byte
         * offset; it writes to the widgets held by invisibleView, which a redraw may point at new
         * widgets while the task runs.
         */
        String pdf_name, path, url1, lastText;
        /**
         * pdfId is "p" plus the pid and names the file; pdfId_for_comparision is the bare pid used
         * to match listAsynch and the PdfDetails row.
         */
        public String pdfId, pdfId_forPouse, pdfId_for_comparision;
        long lastbytelength;
        Context mContextSub, mContext;
        ImageView im;
        Pdf_Invisible_Views invisibleView;
        SeekBar downloadProgress;
        int lastProgressBar;
        /**
         * lenghtOfFile is the Content-Length of this response; pdfSize counts down from it to the
         * bytes still to come and feeds the size text.
         */
        int count, lenghtOfFile, pdfSize;

        // new for pouse
        byte[] lastByteSize;
        private int BUFFER = 2048;
        private boolean download_Error = false;
        // bytes of this file saved so far, those from before a pause included
        long savedBytes;
        // the activity's flag as it stood when this task was made; a later download resets that one
        private final boolean isContinueProcessRunning = PDFHomeScreen_Activity_Tablet.this.isContinueProcessRunning;

        /**
         * Starts a fresh download of the issue with this pid; the task executes on the thread pool
         * as soon as it is built, so several issues download at once and the caller must not
         * execute it again.
         */
        @SuppressLint("NewApi")
        public DownloadPdf_AsynchTask(String pdfName, String sdCardPath,
                                      Context ctx, SeekBar pro, ImageView image, Pdf_Invisible_Views inView) {
            pdfId_for_comparision = pdfName;
            pdfId = "p" + pdfName;
            path = sdCardPath;
            mContextSub = ctx;
            im = image;
            invisibleView = inView;
            downloadProgress = pro;

            url1 = URL_Key.download_pdf1 + pdfId + ".pdf"
                    + URL_Key.device_token + SessionManager.getDeviceToken();
            Log.i("Here is hte ", "URL is " + url1);

            // execute asynch task in parallel
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        // for pouse

        @SuppressLint("NewApi")
        public DownloadPdf_AsynchTask(byte[] size, String pdf, Context ctx,
                                      int progress, String sizeText, Pdf_Invisible_Views pdfIn,
                                      ImageView img, String sdCardPath, long lastb) {

            // Resume form: pdf is the full file name, e.g. "p12.pdf", and lastb the bytes already
            // on the card, which become both the Range start and the starting value of savedBytes.
            lastByteSize = size;
            lastbytelength = lastb;
            savedBytes = lastb;
            Log.i("{}{}{}{}{{", "{}{}{}{}{}{" + size);
            pdfId_forPouse = pdf;
            // the bare pid, as the running list keys it: "p12.pdf" gives "12"
            pdfId_for_comparision = pdf.substring(1, pdf.length() - 4);
            mContext = ctx;
            mContextSub = ctx;
            lastProgressBar = progress;
            lastText = sizeText;

            invisibleView = pdfIn;

            downloadProgress = invisibleView.getDownloadProgress();
            im = img;
            path = sdCardPath;
            // The resume URL also carries lastbytelength after URL_Key.http_range, besides the
            // Range header set in doInBackground.
            url1 = URL_Key.download_pdf1 + pdfId_forPouse
                    + URL_Key.device_token + SessionManager.getDeviceToken()
                    + URL_Key.http_range + lastbytelength;
            Log.i("@@@@@@@", "Pouse" + url1 + "+====pdfName==" + pdf_name);

            // execute asynch task in parallel
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        /**
         * Disables the cover image while the download runs
         */
        @Override
        protected void onPreExecute() {
            // The cover is disabled in either case so it cannot be tapped while the issue
            // downloads; onPostExecute, or cancelClick for a cancelled task, enables it again.
            super.onPreExecute();

            if (isContinueProcessRunning) {

                im.setEnabled(false);
            } else {

                im.setEnabled(false);

            }

            Log.i("454545454",
                    "Values " + invisibleView.getDownload().getTag().toString());
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // The 14 s connect and 20 s read timeouts apply only to a resume; a fresh download
            // keeps the connection defaults.
            int connectionTime = 14000, responseReadTime = 20000;
            InputStream input = null;
            OutputStream output = null;

            try {

                URL url = new URL(url1);
                URLConnection conection = url.openConnection();

                // A resume asks for the bytes from the saved offset on, e.g. 300000 bytes on the
                // card gives "bytes=300000-"; a fresh download asks for the whole file.
                if (isContinueProcessRunning) {

                    conection.setAllowUserInteraction(true);
                    conection.setRequestProperty("Range", "bytes="
                            + lastbytelength + "-");
                    conection.setConnectTimeout(connectionTime);
                    conection.setReadTimeout(responseReadTime);
                    Log.i("45454454", "45454545" + lastbytelength);

                } else {

                    conection.setRequestProperty("Range", "bytes=0-");

                }

                conection.setDoInput(true);
                conection.setDoOutput(true);
                conection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                lenghtOfFile = conection.getContentLength();
                // For a ranged reply the length covers only the bytes still to come, so on a
                // resume both the percentage and the remaining size are measured against that
                // part.
                pdfSize = conection.getContentLength();
                Log.i("Lenght of File is here", "File length" + lenghtOfFile);

                // download the file: the body of the request above, with its Range header and timeouts
                input = new BufferedInputStream(conection.getInputStream(), 8192);
                // The category folder is created on first use.
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdirs();
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // A fresh download truncates any earlier p<pid>.pdf, while a resume opens
                // pdfId_forPouse, which already ends in .pdf, in append mode.
                if (isContinueProcessRunning) {

                    // append to the bytes saved before the pause
                    output = new FileOutputStream(f + "/" + pdfId_forPouse, true);
                } else {
                    output = new FileOutputStream(f + "/" + pdfId + ".pdf");
                }

                byte[] data = new byte[1024];
                long total = 0;
                // A pause or cancel stops the loop before the next chunk is written.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    // Progress is a percentage of this response, e.g. 256000 of 1024000 bytes
                    // publishes "25".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // Code here for pouse and continue
                    pdfSize = pdfSize - count;
                    // savedBytes is what pouseClick reads when the user pauses, so it is kept
                    // current chunk by chunk.
                    savedBytes = savedBytes + count;
                    output.write(data, 0, count);
                }

                Log.i("OUT SIDE", "isContinueProcessRunning"
                        + isContinueProcessRunning);
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {

                // A read or write that fails midway leaves the streams open, so they are closed
                // here.
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
                // Any exception on the way, such as a refused connection or a failing write, ends
                // here; download_Error makes onPostExecute show the error toast instead of marking
                // the issue.
                download_Error = true;
            }
            return null;
        }

        /**
         * Formats a byte count with binary units: the power of 1024 comes from
         * log10(size)/log10(1024), e.g. 1536000 gives group 2 and 1536000/1048576 = 1.46, shown as
         * "1.5 MB"; zero or less gives "0".
         */
        private String getMBfromByte(int size) {
            String hrSize = "0";
            if (size <= 0)
                return hrSize;

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(size
                    / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

            return hrSize;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {

            // A resume adds this response's percentage to the progress saved at the pause, while a
            // fresh download shows the percentage as it is; both write through invisibleView, so
            // after a redraw the new shelf's bar moves.
            if (isContinueProcessRunning) {

                invisibleView.getDownloadProgress().setProgress(
                        lastProgressBar + Integer.parseInt(progress[0]));
                invisibleView.getProgressText().setText(
                        getMBfromByte(pdfSize));

            } else {

                invisibleView.getDownloadProgress().setProgress(Integer.parseInt(progress[0]));
                invisibleView.getProgressText().setText(
                        getMBfromByte(pdfSize));

            }

        }

        /**
         * After the download, hides the download controls and marks the pdf
         * as downloaded
         */
        @Override
        protected void onPostExecute(String file_url) {

            // The cover is enabled again whether or not the download failed.
            im.setEnabled(true);

            if (download_Error == false) {

                invisibleView.getCancel().setVisibility(View.INVISIBLE);
                invisibleView.getDownloadProgress()
                        .setVisibility(View.INVISIBLE);
                invisibleView.getPouse().setVisibility(View.INVISIBLE);
                invisibleView.getProgressText().setVisibility(View.INVISIBLE);

                // A resumed task marks the issue Downloaded, with _price and _pdfStatus both set,
                // and the byte check below then runs as well; for a fresh task only that check
                // decides.
                if (isContinueProcessRunning) {
                    Log.i("Here is hte ERROE", "ERROR" + count + "pdf size"
                            + lenghtOfFile);

                            invisibleView.getDownload().setText(
                                    mContextSub
                                            .getString(R.string.button_open));
                            String status = "Downloaded";
                            // These assignments replace the activity's mydb and sqlitedb and leave
                            // both closed, so later queries reopen sqlitedb first.
                            mydb = new DataBaseHelperForCategory(mContextSub);
                            sqlitedb = mydb.getReadableDatabase();
                            ContentValues dataToInsert = new ContentValues();
                            dataToInsert.put("_price", status);
                            dataToInsert.put("_pdfStatus", status);

                            String where = " _cat_Id = ? AND _pid = ?";
                            try {
                                sqlitedb.update("PdfDetails", dataToInsert,
                                        where, new String[]{categoryId,
                                                pdfId_for_comparision});
                            } catch (Exception e) {

                                String catmsg = e.getMessage().toString();

                            }
                            mydb.close();
                            sqlitedb.close();
                }

                // savedBytes counts every byte on the card, those from before a pause included,
                // against this response's length; e.g. a fresh 500000-byte download that ends
                // after 300000 shows the failure toast, and one that writes all 500000 becomes
                // Open.
                if (savedBytes >= lenghtOfFile) {

                    invisibleView.getDownload().setText(
                            mContextSub.getString(R.string.button_open));
                    String status = "Downloaded";
                    mydb = new DataBaseHelperForCategory(mContextSub);
                    sqlitedb = mydb.getReadableDatabase();
                    ContentValues dataToInsert = new ContentValues();
                    dataToInsert.put("_pdfStatus", status);
                    dataToInsert.put("_price", status);
                    String where = " _cat_Id = ? AND _pid = ?";
                    sqlitedb.update("PdfDetails", dataToInsert, where,
                            new String[]{categoryId, pdfId_for_comparision});
                    mydb.close();
                    sqlitedb.close();

                } else {

                    Toast.makeText(context,
                            getString(R.string.download_failed),
                            Toast.LENGTH_LONG).show();

                }

                //Remove the pdf from the list

                for (int i = 0; i < listAsynch.size(); i++) {
                    // The finished pid leaves listAsynch, freeing a slot under the three-download
                    // limit and letting isFileExist report the file; on an error the entry stays
                    // in place.
                    if (listAsynch.get(i).getpId()
                            .equalsIgnoreCase(pdfId_for_comparision)) {

                        listAsynch.remove(i);
                    }

                }

            } else {
                Toast.makeText(mContextSub, "Downloading Error",
                        Toast.LENGTH_LONG).show();

            }

        }
    } // end of download async task

    /**
     * Fetches the category's issue list off the main thread with the loader shown, then stores it
     * and draws the shelves.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SessionManager.progressLoader(mContext, true);
            // A fresh list per run, since parsePdfJson only ever appends to it.
            pdfDetailList = new ArrayList<PdfModel>();
        }

        protected Long doInBackground(String... urls) {

            try {

                // Any exception is printed and swallowed, leaving responceCode as parsePdfJson
                // last set it.
                parsePdfJson(urls[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {

            // responceCode turns true only after at least one issue is parsed, so a null reply or
            // an empty data array both end in the server-error toast and keep the stored rows.
            if (responceCode) {
                // the stored rows go only once the server has answered
                if (mydb.ifTableContainsRow("PdfDetails")) {
                    mydb.deleteAllRows("PdfDetails");
                }
                fillPdfDetailsIntoDB();
                SessionManager.progressLoader(mContext, false);
                if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {

                    getValuesFromDb(3);

                } else {

                    getValuesFromDb(2);

                }
            } else {
                // server error
                Toast.makeText(mContext, getString(R.string.server_error),
                        Toast.LENGTH_LONG).show();
                SessionManager.progressLoader(mContext, false);

            }
        }
    }

    /**
     * Posts to the given URL and turns each element of the reply's data array into a PdfModel in
     * pdfDetailList; it always returns null, and callers see its result through pdfDetailList and
     * responceCode.
     */
    public String parsePdfJson(String path) throws Exception {

        UrlConnectionWithoutJson client = new UrlConnectionWithoutJson(mContext);

        String data = client.getJSONFromHttpPost(path);

        PdfModel cm;
        String responseMessage = null;

        try {

            if (data != null) {

                JSONObject jResponceObject = new JSONObject(data);
                // A reply without a data array throws JSONException, caught below with
                // responceCode left at its last value.
                JSONArray categoryCount = jResponceObject.getJSONArray("data");
                // One element in the JSONArray is one product record
                for (int i = 0; i < categoryCount.length(); i++) {
                    cm = new PdfModel();
                    Log.i("one array element", "created");
                    JSONObject jsonProductObject = categoryCount
                            .getJSONObject(i);
                    // A record missing any of these keys throws at getString, which stops the
                    // loop; records read before it stay in the list.
                    cm.setPrice(jsonProductObject.getString("price"));
                    cm.setDownloadStatus(jsonProductObject.getString("status"));
                    cm.setPublicationName(jsonProductObject
                            .getString("book_name"));
                    cm.setPid(jsonProductObject.getString("book_id"));
                    cm.setProductIdentifier(jsonProductObject
                            .getString("product_identifier"));
                    cm.setDiscription(jsonProductObject
                            .getString("description"));
                    cm.setBook_image(jsonProductObject.getString("book_image"));
                    cm.setFilename(jsonProductObject.getString("pdf_name"));
                    cm.setBook_name(jsonProductObject.getString("book_name"));
                    cm.setIssue_date(jsonProductObject.getString("issue_date"));
                    cm.setDate(jsonProductObject.getString("date"));
                    cm.setMonth(jsonProductObject.getString("month"));
                    cm.setOrdering(jsonProductObject.getString("ordering"));
                    pdfDetailList.add(cm);
                    responceCode = true;

                }

            } else {
                responceCode = false;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseMessage;
    }

    /**
     * Inserts one PdfDetails row per parsed issue through sqlitedb; one ContentValues is reused
     * because every key is put again on each pass.
     */
    public void fillPdfDetailsIntoDB() {

        ContentValues cv = new ContentValues();

        for (PdfModel cm : pdfDetailList) {

            cv.put("_cat_Id", categoryId);
            cv.put("_price", cm.getPrice());
            cv.put("_download_status", cm.getDownloadStatus());
            cv.put("_publication_name", cm.getPublicationName());
            cv.put("_pid", cm.getPid());
            cv.put("_product_identifier", cm.getProductIdentifier());
            cv.put("_description", cm.getDiscription());
            // The parser sets neither language nor preview name, so these columns take whatever
            // PdfModel holds for them.
            cv.put("_publication_language", cm.getPublication_language());
            cv.put("_book_image", cm.getBook_image());
            cv.put("_filename", cm.getFilename());
            cv.put("_book_name", cm.getBook_name());
            cv.put("_previewFilename", cm.getPriview_filename());
            cv.put("_issue_date", cm.getIssue_date());
            cv.put("_date", cm.getDate());
            cv.put("_month", cm.getMonth());
            cv.put("_ordering", cm.getOrdering());
            // Every new row starts as available whatever the server's status, which stays in
            // _download_status; the file check and finished downloads move it to Downloaded.
            cv.put("_pdfStatus", "available");
            sqlitedb.insert("PdfDetails", null, cv);

        }

        cv.clear();
    }

    /**
     * Loads the category's issues for a tab, all of them or those whose _pdfStatus equals the
     * filter, and draws them in value columns.
     */
    private void getValuesFromDataBaseAccordingtoTabBarClick(int value,
                                                             String filterString) {

        Log.i("Here is the", "Filter$$$$$$$$" + filterString);
        displayPdfInfo = new ArrayList<PdfModel>();
        // sdCardPath is set before drawing because addPdfIntoSelf reads saved covers from it and
        // saves new ones into it.
        sdCardPath = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.sdcard_folderName) + "/" + categoryId;
        String query;
        String[] queryArgs;

        if (filterString.equalsIgnoreCase("allpdf")) {

            // ABS turns the text _ordering into a number, so "10" sorts after "9" rather than
            // before "2".
            query = "SELECT * FROM PdfDetails WHERE _cat_Id=?"
                    + " ORDER BY  ABS(_ordering) ASC";
            queryArgs = new String[]{categoryId};
        } else {

            query = "SELECT * FROM PdfDetails WHERE _cat_Id=?"
                    + " AND  _pdfStatus = ?"
                    + " ORDER BY  ABS(_ordering) ASC ";
            queryArgs = new String[]{categoryId, filterString};
        }

        PdfModel pdf;
        Cursor cursor = sqlitedb.rawQuery(query, queryArgs);
        cursor.moveToFirst();
        // imageUrls is sized from the row count so it stays index-aligned with displayPdfInfo; the
        // loader shows only when there are rows to draw.
        imageUrls = new String[cursor.getCount()];
        if (cursor.getCount() > 0) {
            // progressBar start..
            SessionManager.progressLoader(mContext, true);

        }
        for (int index = 0; index < cursor.getCount(); index++) {

            Log.i("values is here", "control is ere" + cursor.getString(2));
            pdf = new PdfModel();
            // Columns are read by position from 2 to 16 in the table's declared order, so a change
            // to the PdfDetails columns must be matched here and in getValuesFromDb.
            pdf.setPrice(cursor.getString(2));
            pdf.setDownloadStatus(cursor.getString(3));
            pdf.setPublicationName(cursor.getString(4));
            pdf.setPid(cursor.getString(5));
            pdf.setProductIdentifier(cursor.getString(6));
            pdf.setDiscription(cursor.getString(7));
            pdf.setPublication_language(cursor.getString(8));
            pdf.setBook_image(cursor.getString(9));
            pdf.setFilename(cursor.getString(10));
            pdf.setBook_name(cursor.getString(11));
            pdf.setPriview_filename(cursor.getString(12));
            pdf.setIssue_date(cursor.getString(13));
            pdf.setDate(cursor.getString(14));
            pdf.setMonth(cursor.getString(15));
            pdf.setOrdering(cursor.getString(16));

            // The cover URL is the image list base plus the stored file name, kept at the same
            // index as its model.
            String ImageName = URL_Key.PDF_IMAGE_LIST + cursor.getString(9);
            imageUrls[index] = ImageName;
            displayPdfInfo.add(pdf);
            cursor.moveToNext();

        }


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // create the self view according to the cloumn.
        createSelfView(value);
        // The database is closed only after the draw; the next query reopens sqlitedb from mydb.
        mydb.close();
        sqlitedb.close();
        cursor.close();
        if (cursor.getCount() > 0) {
            // progressBar stop..
            SessionManager.progressLoader(mContext, false);
        }
    }

    /**
     * Same load as the tab query with no status filter, used for the first draw and for rotation
     * on the all tab.
     */
    private void getValuesFromDb(int value) {

        displayPdfInfo = new ArrayList<PdfModel>();
        sdCardPath = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.sdcard_folderName) + "/" + categoryId;

        String query = "SELECT * FROM PdfDetails WHERE _cat_Id=?"
                + " ORDER BY  ABS(_ordering) ASC";
        PdfModel pdf;
        Cursor cursor = sqlitedb.rawQuery(query, new String[]{categoryId});
        cursor.moveToFirst();
        imageUrls = new String[cursor.getCount()];
        if (cursor.getCount() > 0) {
            // progressBar start..
            SessionManager.progressLoader(mContext, true);

        }
        for (int index = 0; index < cursor.getCount(); index++) {

            Log.i("values is here", "control is ere" + cursor.getString(2));
            pdf = new PdfModel();
            pdf.setPrice(cursor.getString(2));
            pdf.setDownloadStatus(cursor.getString(3));
            pdf.setPublicationName(cursor.getString(4));
            pdf.setPid(cursor.getString(5));
            pdf.setProductIdentifier(cursor.getString(6));
            pdf.setDiscription(cursor.getString(7));
            pdf.setPublication_language(cursor.getString(8));
            pdf.setBook_image(cursor.getString(9));
            pdf.setFilename(cursor.getString(10));
            pdf.setBook_name(cursor.getString(11));
            pdf.setPriview_filename(cursor.getString(12));
            pdf.setIssue_date(cursor.getString(13));
            pdf.setDate(cursor.getString(14));
            pdf.setMonth(cursor.getString(15));
            pdf.setOrdering(cursor.getString(16));

            String ImageName = URL_Key.PDF_IMAGE_LIST + cursor.getString(9);
            imageUrls[index] = ImageName;
            displayPdfInfo.add(pdf);
            cursor.moveToNext();

        }


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // create the self view according to the cloumn.
        createSelfView(value);
        mydb.close();
        sqlitedb.close();
        cursor.close();
        if (cursor.getCount() > 0) {
            // progressBar stop..
            SessionManager.progressLoader(mContext, false);
        }
    }

    /**
     * Inflates enough shelves for all loaded issues, lets addPdfIntoSelf fill each one, then
     * restarts the timer that mirrors running downloads.
     */
    private void createSelfView(int value) {

        //Create Pdf self here according to the size.

        progressSeekList = new ArrayList<MaintainProgressModel>();
        // Shelf count is the issue count over the columns, rounded up; e.g. 7 issues in 3 columns
        // give 2 full shelves and 1 more for the last issue.
        int howMuchSelf_inserted = displayPdfInfo.size() / value;
        int remainder = displayPdfInfo.size() % value;

        if (remainder > 0) {

            howMuchSelf_inserted = howMuchSelf_inserted + 1;

        }
        Log.i("Here is hre ", "howMuchSelf_inserted" + howMuchSelf_inserted
                + "list size " + displayPdfInfo.size());
        for (int index = 0; index < howMuchSelf_inserted; index++) {

            View cat_view = getLayoutInflater().inflate(
                    R.layout.pdfself00inflate, null);
            LinearLayout selfBase = (LinearLayout) cat_view
                    .findViewById(R.id.pdfSelf);

            addPdfIntoSelf(selfBase, value);
            Log.i("add first", "layout");
            gridview.addView(cat_view);
        }

        // Keep refreshing the progress of up to three running downloads.

        if (progressTimer != null) {
            // The previous timer is stopped first so redraws do not stack timers.
            progressTimer.cancel();
        }
        // One repeating task per running download, up to three, each every 2000 ms on the main
        // thread through its handler; task i passes entry i of progressSeekList to
        // ProgressBarMaintainAsynchTask.
        if (listAsynch.size() > 0) {

            final Handler handler = new Handler();
            progressTimer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // When the current shelves show fewer running downloads than
                            // listAsynch holds, such as on a filtered tab, get(i) throws and that
                            // tick is skipped.
                            try {
                                Log.i("WWWWWWWw", "{}{}{}{}{}{");
                                new ProgressBarMaintainAsynchTask(progressSeekList
                                        .get(0).getProgress(), progressSeekList.get(0)
                                        .getFileSize(), progressSeekList.get(0)
                                        .getProviderView());

                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            progressTimer.schedule(doAsynchronousTask, 0, 2000);

            if (listAsynch.size() > 1) {

                final Handler handler1 = new Handler();
                TimerTask doAsynchronousTask1 = new TimerTask() {
                    @Override
                    public void run() {
                        handler1.post(new Runnable() {
                            public void run() {
                                try {
                                    Log.i("WWWWWWWw", "{}{}{}{}{}{");
                                    new ProgressBarMaintainAsynchTask(progressSeekList
                                            .get(1).getProgress(), progressSeekList
                                            .get(1).getFileSize(), progressSeekList
                                            .get(1).getProviderView());

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                };
                progressTimer.schedule(doAsynchronousTask1, 0, 2000);
            }
            if (listAsynch.size() > 2) {
                final Handler handler2 = new Handler();
                TimerTask doAsynchronousTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        handler2.post(new Runnable() {
                            public void run() {
                                try {
                                    Log.i("WWWWWWWw", "{}{}{}{}{}{");
                                    new ProgressBarMaintainAsynchTask(progressSeekList
                                            .get(2).getProgress(), progressSeekList
                                            .get(2).getFileSize(), progressSeekList
                                            .get(2).getProviderView());

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                };
                progressTimer.schedule(doAsynchronousTask2, 0, 2000);
            }
        }
    }

    /**
     * Fills one shelf with up to value items from scrollCount on, stopping early on the last shelf
     * when the issues run out, and binds each item's widgets.
     */
    private void addPdfIntoSelf(LinearLayout selfBase, int value) {

        for (int index = 0; index < value && scrollCount < displayPdfInfo.size(); index++) {

            Pdf_Invisible_Views pdf = new Pdf_Invisible_Views();
            View view = getLayoutInflater().inflate(
                    R.layout.pdf_item_grid_image, null);
            TextView issueName = (TextView) view.findViewById(R.id.issueName);
            TextView discription = (TextView) view
                    .findViewById(R.id.discription);
            Button download = (Button) view.findViewById(R.id.download);
            downloadProgress_Seekbar = (SeekBar) view
                    .findViewById(R.id.downloadStatusSeek);

            mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // A long press on a cover offers to delete a downloaded issue.
            image.setOnLongClickListener(this);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            Button pouse = (Button) view.findViewById(R.id.pouse);
            pdfSizeText = (TextView) view.findViewById(R.id.pdfSizeText);

            issueName.setText(displayPdfInfo.get(scrollCount).getBook_name());
            discription.setText(displayPdfInfo.get(scrollCount)
                    .getDiscription());

            //Check here wether this pdf is donwloding or not

            if (listAsynch.size() > 0) {
                // An issue that is downloading or paused is shown with its controls up and the
                // progress and size text copied from the widgets its task last wrote to.
                String pid = displayPdfInfo.get(scrollCount).getPid();

                for (int p = 0; p < listAsynch.size(); p++) {

                    if (pid.equalsIgnoreCase(listAsynch.get(p).getpId())) {

                        MaintainProgressModel maintainPModel = new MaintainProgressModel();

                        cancel.setVisibility(View.VISIBLE);
                        pouse.setVisibility(View.VISIBLE);

                        cloneSeekBar = (SeekBar) view
                                .findViewWithTag(listAsynch.get(p)
                                        .getInvisibleAllView()
                                        .getDownloadProgress());

                        downloadProgress_Seekbar.setVisibility(View.VISIBLE);

                        downloadProgress_Seekbar.setProgress(listAsynch.get(p)
                                .getInvisibleAllView().getDownloadProgress()
                                .getProgress());

                        downloadProgress_Seekbar.setTag(listAsynch.get(p)
                                .getInvisibleAllView().getDownload().getTag());

                        pdfSizeText.setVisibility(View.VISIBLE);
                        pdfSizeText.setText(listAsynch.get(p)
                                .getInvisibleAllView().getProgressText()
                                .getText());

                        // The new widgets are recorded with the task's holder so the progress
                        // timer can keep them current.
                        maintainPModel.setFileSize(pdfSizeText);
                        maintainPModel.setProgress(downloadProgress_Seekbar);
                        maintainPModel.setProviderView(listAsynch.get(p)
                                .getInvisibleAllView());

                        progressSeekList.add(maintainPModel);
                        // Reusing the task's own holder means the setters at the end of this pass
                        // point it at the new widgets, so the task's later progress updates land
                        // on this shelf.
                        pdf = listAsynch.get(p).getInvisibleAllView();

                        Log.i("Size is here", "Size" + progressSeekList.size());

                        // A pid also in playAndPouseList is paused, so its button starts as
                        // continue ("c").
                        for (int q = 0; q < playAndPouseList.size(); q++) {

                            if (listAsynch
                                    .get(p)
                                    .getpId()
                                    .equalsIgnoreCase(
                                            playAndPouseList.get(q).getPid())) {

                                pouse.setText("c");
                                pouse.setBackgroundResource(R.drawable.countinue);

                            }

                        }

                    }

                }
            }

            // Button label: Open when the file is on the card and not downloading, Download when
            // the price is "0", Open when the price reads Downloaded, otherwise the price itself,
            // which downloadClick treats as a purchase.
            if (isFileExist(displayPdfInfo.get(scrollCount).getPid())) {

                download.setText(getString(R.string.button_open));

            } else if (displayPdfInfo.get(scrollCount).getPrice()
                    .equalsIgnoreCase("0")) {
                download.setText(getString(R.string.download_button));
            } else if (displayPdfInfo.get(scrollCount).getPrice()
                    .equalsIgnoreCase("Downloaded")) {

                download.setText(getString(R.string.button_open));

            } else {
                download.setText(displayPdfInfo.get(scrollCount).getPrice());

            }

            // Offline, covers come from the copies saved in sdCardPath; a file that is not there
            // decodes to null and leaves the image empty.
            if (new ConnectionDetector(mContext).isConnectingToInternet() != true) {

                if (displayPdfInfo.get(scrollCount).getBook_image()
                        .equalsIgnoreCase("no_image")) {

                    image.setImageResource(R.drawable.ic_error);

                } else {
                    Bitmap myBitmap = BitmapFactory.decodeFile(sdCardPath + "/"
                            + displayPdfInfo.get(scrollCount).getBook_image());

                    Log.i("%%%%%%%%%%", "name=>"
                            + displayPdfInfo.get(scrollCount).getBook_image());
                    Log.i("No imag is here", "name=>" + myBitmap);
                    image.setImageBitmap(myBitmap);

                }

                mProgressBar.setVisibility(View.INVISIBLE);

            } else {

                // Online, the loader fetches the cover, and each completed load is written to the
                // card as a PNG for offline use.
                if (displayPdfInfo.get(scrollCount).getBook_image()
                        .equalsIgnoreCase("no_image")) {

                    image.setImageResource(R.drawable.ic_error);
                    mProgressBar.setVisibility(View.INVISIBLE);

                } else {

                    // the cover is saved under its own issue's name, whichever load ends first
                    final String coverName = displayPdfInfo.get(scrollCount).getBook_image();
                    imageLoader.displayImage(imageUrls[scrollCount], image,
                            options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {
                                    mProgressBar.setProgress(0);
                                    mProgressBar.setVisibility(View.INVISIBLE);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    mProgressBar.setVisibility(View.GONE);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, final Bitmap loadedImage) {

                                    // save the loaded cover image to the sd card

                                    if (downloadingCount < displayPdfInfo.size()) {

                                        // This runs only while downloadingCount is below the
                                        // number of displayed issues, until a rotation resets the
                                        // count.
                                        File folder = new File(sdCardPath);
                                        if (!folder.exists()) {
                                            folder.mkdirs();
                                        }
                                        File file = new File(sdCardPath + "/"
                                                + coverName);

                                        // Any older copy is deleted so the new PNG replaces it.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        try {
                                            file.createNewFile();
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }

                                            FileOutputStream fos = new FileOutputStream(
                                                    file);
                                            loadedImage.compress(
                                                    Bitmap.CompressFormat.PNG,
                                                    70, fos);
                                            fos.flush();
                                            fos.close();
                                            downloadingCount++;
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        mProgressBar
                                                .setVisibility(View.GONE);
                                    }

                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri,
                                                             View view, int current, int total) {
                                    // Percent of the cover fetched, e.g. 30000 of 120000 bytes
                                    // gives 25.
                                    mProgressBar.setProgress(Math
                                            .round(100.0f * current / total));
                                }
                            });

                }

            }

            // Every control of the item is tagged with its index in displayPdfInfo, which the
            // click handlers parse back.
            download.setTag(scrollCount);
            view.findViewById(R.id.preview).setTag(scrollCount);
            image.setTag(scrollCount);
            gridImageList.add(image);
            pouse.setTag(scrollCount);
            cancel.setTag(scrollCount);
            downloadProgress_Seekbar.setTag(scrollCount);
            pdfSizeText.setTag(scrollCount);
            selfBase.addView(view);

            // Give the data to class for grid orientation...for pouse
            pdf.setCancel(cancel);
            pdf.setPouse(pouse);
            pdf.setDownloadProgress(downloadProgress_Seekbar);
            pdf.setProgressText(pdfSizeText);
            pdf.setDownload(download);
            // pdfInvisibleView gets exactly one holder per placed item, so its index matches
            // displayPdfInfo and gridImageList.
            pdfInvisibleView.add(pdf);

            scrollCount++;

        }

    }

    /**
     * Opens the preview screen for the tapped issue's pid.
     */
    public void previewClick(View v) {
        int id = Integer.parseInt(v.getTag().toString());
        Intent in = new Intent(mContext, Preview_Activity.class);
        in.putExtra("pId", displayPdfInfo.get(id).getPid());
        Log.i("pid is here", "?pid" + displayPdfInfo.get(id).getPid());
        startActivity(in);
    }

    /**
     * A cover tap goes through pdfClick, which opens the file or the pager.
     */
    public void imageClick(View v) {

        int id = Integer.parseInt(v.getTag().toString());
        pdfClick(id);
        Log.i("", "?909090909======>" + displayPdfInfo.get(id).getPid());

    }

    /**
     * Acts on the item's main button by its current label: Download starts a download, Open shows
     * the file, and any other label, a price, starts a purchase.
     */
    public void downloadClick(View v) {

        // findViewWithTag on a plain view matches the view itself, so btn is the clicked button.
        Button btn = (Button) v
                .findViewWithTag(v.getTag());
        int position = Integer.parseInt(v.getTag().toString());

        if (new ConnectionDetector(mContext).isConnectingToInternet()) {

            // listAsynch counts paused as well as running downloads, so with three entries any new
            // one is refused; while online this check also guards the open and purchase branches.
            if (listAsynch.size() < 3) {
                // Cleared so the task built below copies false and downloads from the first byte.
                isContinueProcessRunning = false;

                // Download operation or Download button present at first
                // time
                if (btn.getText().toString()
                        .equalsIgnoreCase(getString(R.string.download_button))) {

                    pdfInvisibleView.get(position).getCancel()
                            .setVisibility(View.VISIBLE);
                    pdfInvisibleView.get(position).getPouse()
                            .setVisibility(View.VISIBLE);
                    pdfInvisibleView.get(position).getDownloadProgress()
                            .setVisibility(View.VISIBLE);
                    pdfInvisibleView.get(position).getProgressText()
                            .setVisibility(View.VISIBLE);

                    Log.i("Values is here",
                            "ELSE part " + position + "==>"
                                    + displayPdfInfo.get(position).getPid()
                                    + "==>");

                    // Deign the way for performning Asynchtask
                    OrientationMaintainView invisibleView = new OrientationMaintainView();

                    // Building the task starts it; it is then recorded by pid so pause, cancel and
                    // redraws can find it.
                    DownloadPdf_AsynchTask dn = new DownloadPdf_AsynchTask(
                            displayPdfInfo.get(position).getPid(), sdCardPath,
                            mContext, pdfInvisibleView.get(position)
                            .getDownloadProgress(), gridImageList
                            .get(position), pdfInvisibleView.get(position));

                    invisibleView.setAsyncTask(dn);
                    invisibleView.setInvisibleAllView(pdfInvisibleView
                            .get(position));
                    invisibleView
                            .setpId(displayPdfInfo.get(position).getPid());
                    listAsynch.add(invisibleView);

                } else if (btn.getText().toString()
                        .equalsIgnoreCase(getString(R.string.button_open))) {

                    //Open Pdf from SDCard
                    String pdfName = "p"
                            + displayPdfInfo.get(position).getPid() + ".pdf";

                    String path = Environment.getExternalStorageDirectory()
                            + "/"
                            + getString(R.string.sdcard_folderName)
                            + "/"
                            + categoryId
                            + "/" + pdfName;

                    Log.i("Path is here", "Paht===>" + path);
                    // The plain file path is passed as the data Uri to MuPDFActivity.
                    Uri uri = Uri.parse(path);
                    Intent intent = new Intent(context, MuPDFActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {

                    // Paid issue: start the in-app purchase
                    String pdfName = "p"
                            + displayPdfInfo.get(position).getPid();
                    // The product bought is "p" plus the pid, the form updatePurchaseStatus strips
                    // back.
                    startPurchasing(pdfName);

                }

            } else {

                Toast.makeText(mContext, getString(R.string.downloading_limit),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            // Offline only Open works; every other label gets the no-connection toast.
            if (btn.getText().toString()
                    .equalsIgnoreCase(getString(R.string.button_open))) {
                // Here the pdf open if exist then

                String pdfName = "p"
                        + displayPdfInfo.get(position).getPid() + ".pdf";

                String path = Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.sdcard_folderName)
                        + "/" + categoryId + "/"
                        + pdfName;

                Log.i("Path is here", "Paht===>" + path);
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(context, MuPDFActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // else part of download button
                Toast.makeText(mContext, getString(R.string.netconnection),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Toggles one issue between paused and running by the button's text: "p" while running, "c"
     * while paused.
     */
    public void pouseClick(View v) {

        Button btn = (Button) v
                .findViewWithTag(v.getTag());


        Log.i("Pouse click ", "Tag then " + btn.getText().toString()
                + "====>Tag is here" + v.getTag().toString());
        int id = Integer.parseInt(v.getTag().toString());
        String PID = displayPdfInfo.get(id).getPid();

        if (btn.getText().toString().equalsIgnoreCase("p")) {

            btn.setText("c");
            btn.setBackgroundResource(R.drawable.countinue);

            for (int index = 0; index < listAsynch.size(); index++) {

                if (listAsynch.get(index).getpId().equalsIgnoreCase(PID)) {

                    // The cancelled task stays in listAsynch, so its slot stays taken and
                    // isFileExist still treats the partial file as not downloaded.
                    listAsynch.get(index).getAsyncTask().cancel(true);

                    PlayAndPouseModel playModel = new PlayAndPouseModel();
                    // The paused state is saved for the resume: bytes written, the bar's progress
                    // and size text, the pid and the widget holder.
                    playModel.setByteSize(((DownloadPdf_AsynchTask) listAsynch.get(index)
                            .getAsyncTask()).savedBytes);
                    playModel.setLastProgress(listAsynch.get(index)
                            .getInvisibleAllView().getDownloadProgress()
                            .getProgress());
                    playModel.setLastText(listAsynch.get(index)
                            .getInvisibleAllView().getProgressText().getText()
                            .toString());
                    playModel.setPid(listAsynch.get(index).getpId());
                    playModel.setLastbytes(bytes);
                    playModel.setInvisibleView(listAsynch.get(index)
                            .getInvisibleAllView());
                    playAndPouseList.add(playModel);
                    String s = "p" + listAsynch.get(index).getpId() + ".pdf";

                }

            }
        } else {

            for (int j = 0; j < playAndPouseList.size(); j++) {

                if (playAndPouseList.get(j).getPid().equalsIgnoreCase(PID)) {

                    // Set before the task is built, since the task copies the flag when
                    // constructed.
                    isContinueProcessRunning = true;
                    btn.setText("p");
                    btn.setBackgroundResource(R.drawable.pouse);

                    String pdfName = "p" + playAndPouseList.get(j).getPid()
                            + ".pdf";
                    // drop the paused entry of this pdf before restarting it
                    for (int index = 0; index < listAsynch.size(); index++) {
                        if (listAsynch.get(index).getpId().equalsIgnoreCase(PID)) {
                            listAsynch.remove(index);
                            break;
                        }
                    }

                    // The resume offset is the length of the partial file on the card, e.g. 300000
                    // bytes sends bytes=300000-, and the new task appends to that file and starts
                    // its bar from the saved progress.
                    DownloadPdf_AsynchTask dn = new DownloadPdf_AsynchTask(
                            playAndPouseList.get(j).getLastbytes(), pdfName,
                            mContext, playAndPouseList.get(j).getLastProgress(),
                            playAndPouseList.get(j).getLastText(), playAndPouseList
                            .get(j).getInvisibleView(), gridImageList.get(id),
                            sdCardPath, new File(sdCardPath + "/" + pdfName).length());

                    OrientationMaintainView invisibleView = new OrientationMaintainView();
                    invisibleView.setAsyncTask(dn);
                    invisibleView.setInvisibleAllView(playAndPouseList.get(j)
                            .getInvisibleView());
                    invisibleView.setpId(playAndPouseList.get(j).getPid());
                    listAsynch.add(invisibleView);
                    forSeprationpouse.add(playAndPouseList.get(j).getPid());
                    // The pid leaves the paused list once its new task is running.
                    playAndPouseList.remove(j);

                }

            }

        }

    }

    /**
     * Deletes the issue's file from the category folder if it is there; a file that is not there
     * is passed over.
     */
    private void deletePdfFromSDCard(String pdfName) {
        Log.i("PDF NAME IS HERE", "PDF NAME " + pdfName);
        String path = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.sdcard_folderName) + "/" + categoryId
                + "/" + pdfName;

        File f = new File(path);
        if (f.exists()) {

            Log.i("File exist", "Delete file from sd card" + pdfName);
            f.delete();
        }

    }

    /**
     * Stops a running or paused download of the tapped issue, deletes its partial file and hides
     * and resets its controls.
     */
    public void cancelClick(View v) {
        int id = Integer.parseInt(v.getTag().toString());
        String PID = displayPdfInfo.get(id).getPid();
        Log.i("Here is the PID==", "IS==>" + PID);

        for (int index = 0; index < listAsynch.size(); index++) {

            Log.i("Here is the PID==",
                    "IS==>"
                            + listAsynch.get(index).getInvisibleAllView()
                            .getCancel());
            if (listAsynch.get(index).getpId().equalsIgnoreCase(PID)) {

                listAsynch.get(index).getAsyncTask().cancel(true);
                // a cancelled task never reaches onPostExecute, which enables the cover
                gridImageList.get(id).setEnabled(true);

                String pdfName = "p" + listAsynch.get(index).getpId() + ".pdf";
                // The partial file is deleted so a later download starts clean and isFileExist
                // does not report it.
                deletePdfFromSDCard(pdfName);

                listAsynch.get(index).getInvisibleAllView().getCancel()
                        .setVisibility(View.GONE);
                listAsynch.get(index).getInvisibleAllView()
                        .getDownloadProgress().setVisibility(View.GONE);

                listAsynch.get(index).getInvisibleAllView()
                        .getDownloadProgress().setProgress(0);

                listAsynch.get(index).getInvisibleAllView().getPouse()
                        .setVisibility(View.GONE);
                listAsynch.get(index).getInvisibleAllView().getProgressText()
                        .setVisibility(View.GONE);
                listAsynch.get(index).getInvisibleAllView().getProgressText()
                        .setText("");

                listAsynch.remove(index);

            }

        }

    }

    /**
     * Opens the issue in MuPDFActivity when its file is on the card; otherwise opens
     * PdfHomeScreen_Activity at the issue's place in the full category list and finishes this
     * screen.
     */
    protected void pdfClick(int position) {

        sqlitedb = mydb.getReadableDatabase();
        // the pager lists every issue of the category, whichever tab is shown
        Cursor all = sqlitedb.rawQuery("SELECT _pid FROM PdfDetails WHERE _cat_Id=?"
                + " ORDER BY  ABS(_ordering) ASC", new String[]{categoryId});
        // Walks the full ordered list until the pid matches, and the cursor position is the index
        // to show, e.g. the first item of the Downloaded tab may be position 2 there; an unmatched
        // pid leaves the position at the row count.
        while (all.moveToNext()
                && !all.getString(0).equals(displayPdfInfo.get(position).getPid())) {
        }
        Integer id = all.getPosition();
        all.close();
        Cursor cursor = sqlitedb.query("PdfDetails", new String[]{"_id",
                        "_pdfStatus"}, "_pid=?",
                new String[]{displayPdfInfo.get(position).getPid()}, null, null,
                null);
        cursor.moveToFirst();
        cursor.close();

        if (isFileExist(displayPdfInfo.get(position).getPid())) {

            String pdfName = "p" + displayPdfInfo.get(position).getPid()
                    + ".pdf";

            String path = Environment.getExternalStorageDirectory() + "/"
                    + getString(R.string.sdcard_folderName)
                    + "/" + categoryId + "/"
                    + pdfName;

            Log.i("Path is here", "Paht===>" + path);
            Uri uri = Uri.parse(path);
            Intent intent = new Intent(context, MuPDFActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);

        } else {
            Intent in = new Intent(context, PdfHomeScreen_Activity.class);
            in.putExtra("cat_id", categoryId);
            in.putExtra("CurrentItem", id);
            startActivity(in);
            // The static flag is set to false as the pager opens, as onBackPressed does for
            // categories other than "0".
            PdfModel.ispdfView = false;
            finish();

        }

    }

    /**
     * Takes a bare pid and reports whether p<pid>.pdf is on the card with content; a found file
     * also marks its row Downloaded, and the shared mydb and sqlitedb are replaced and left
     * closed.
     */
    boolean isFileExist(String pdfName) {
        Log.i("PDF NAME IS HERE", "PDF NAME " + pdfName);
        String exactpdfName = "p" + pdfName + ".pdf";

        String path = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.sdcard_folderName) + "/" + categoryId
                + "/" + exactpdfName;

        File f = new File(path);

        // the file of a running or paused download is not a downloaded issue yet
        for (int index = 0; index < listAsynch.size(); index++) {
            if (listAsynch.get(index).getpId().equalsIgnoreCase(pdfName)) {
                return false;
            }
        }

        // A zero-length file counts as absent.
        if ((f.exists()) && f.length() > 0) {

            mydb = new DataBaseHelperForCategory(mContext);
            sqlitedb = mydb.getReadableDatabase();
            String value = "Downloaded";
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("_pdfStatus", value);
            String where = " _cat_Id = ? AND _pid = ?";
            sqlitedb.update("PdfDetails", dataToInsert, where,
                    new String[]{categoryId, pdfName});
            mydb.close();
            sqlitedb.close();

            return true;

        } else {

            return false;
        }

    }

    /**************** PopUp Window *******************/
    PopupWindow popupWindow = null;

    /**
     * On a cover whose button reads Open, offers to delete the downloaded file; returning true
     * consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {

        final int position = Integer.parseInt(view.getTag().toString());
        String pdfName = "p" + displayPdfInfo.get(position).getPid() + ".pdf";
        Log.i("Pdf is here", "4545454" + pdfName);

        if (pdfInvisibleView.get(position).getDownload().getText().toString()
                .equalsIgnoreCase(getString(R.string.button_open))) {

            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.deletepdf00dialog,
                    null);

            Button yes = (Button) layout.findViewById(R.id.yes);
            Button no = (Button) layout.findViewById(R.id.no);

            // A fixed 320 by 250 pixel popup centred over the grid.
            popupWindow = new PopupWindow(layout, 320, 250);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(gridview, Gravity.CENTER, 0, 0);
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String pdfName = "p"
                            + displayPdfInfo.get(position).getPid() + ".pdf";
                    deletePdfFromSDCard(pdfName);
                    ContentValues dataToInsert = new ContentValues();
                    dataToInsert.put("_pdfStatus", "available");
                    // Price "0" together with status available makes the item show Download again,
                    // a bought issue included.
                    dataToInsert.put("_price", "0");
                    // A writable handle is opened here since the last draw closed the shared one.
                    sqlitedb = mydb.getWritableDatabase();
                    sqlitedb.update("PdfDetails", dataToInsert, " _cat_Id = ? AND _pid = ?",
                            new String[]{categoryId, displayPdfInfo.get(position).getPid()});
                    pdfInvisibleView
                            .get(position)
                            .getDownload()
                            .setText(
                                    getString(R.string.download_button));
                    popupWindow.dismiss();

                }
            });

            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                }
            });

        }

        return true;
    }

    /******************** In-app billing ***********************************/

    BillingProcessor billingProcess;
    private static final String LOG_TAG = "iabv3";

    // PRODUCT & SUBSCRIPTION IDS
    private static final String PRODUCT_ID = "android.test.purchased";
    private static final String SUBSCRIPTION_ID = "com.anjlab.test.iab.subs1";
    private static final String LICENSE_KEY = "YOUR MERCHANT KEY HERE";


    /**
     * Makes a new BillingProcessor for each purchase; the purchase itself starts only once
     * onBillingInitialized reports the service ready.
     */
    private void startPurchasing(final String pdfName) {
        billingProcess = new BillingProcessor(this, LICENSE_KEY,
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId) {
                        showToast("onProductPurchased: " + productId);
                        updatePurchaseStatus();
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        showToast("onBillingError: " + Integer.toString(errorCode));
                    }

                    @Override
                    public void onBillingInitialized() {
                        readyToPurchase = true;
                        showToast("ready to purchse");
                        // Owned products are applied before buying, so issues already bought show
                        // Download after the redraw.
                        updatePurchaseStatus();
                        billingProcess.purchase(PDFHomeScreen_Activity_Tablet.this, pdfName);
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        showToast("onPurchaseHistoryRestoredgfdfddhhdfshdfhfdsh");

                        for (String sku : billingProcess.listOwnedProducts())
                            showToast("First For loop"+billingProcess.listOwnedProducts().size()
                                    + sku);
                        for (String sku : billingProcess.listOwnedSubscriptions())
                            showToast(
                                    "Second For loop" + sku);
                        updatePurchaseStatus();
                    }
                });
    }

    /**
     * Marks every owned product's issue in this category as free to download and redraws when
     * anything is owned.
     */
    protected void updatePurchaseStatus() {

        ContentValues dataToInsert = new ContentValues();
        // an owned product p<pid> makes that issue downloadable
        dataToInsert.put("_price", "0");
        List<String> owned = billingProcess.listOwnedProducts();
        sqlitedb = mydb.getWritableDatabase();
        for (String sku : owned) {
            // substring(1) drops the leading letter, e.g. sku "p12" updates the row with _pid
            // "12"; a sku whose pid belongs to another category matches no row here.
            sqlitedb.update("PdfDetails", dataToInsert, " _cat_Id = ? AND _pid = ?",
                    new String[]{categoryId, sku.substring(1)});
        }
        if (!owned.isEmpty()) {
            fillPdfaccordingtoTabBarSelection();
        }
    }

    /**
     * Long toast with the given text, used for the billing events.
     */
    protected void showToast(String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
    }


}
