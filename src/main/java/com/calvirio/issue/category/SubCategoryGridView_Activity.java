/*
 * Shows a grid of the sub-categories whose _parent_id equals the "filterString" extra, read from
 * the CategoryData table, under a banner built from BannerImageInfo rows. onCreate calls
 * initializationView first, because it sets mydb, filterString and the views that
 * downloadBannerImage and fillImagesUrls use. fillImagesUrls then fills categoryList and
 * imageUrls, which ImageAdapter reads by position, so the adapter is attached only afterwards.
 * Tapping a cell starts another instance of this activity filtered on that cell's cat_id. A
 * category with no children instead forwards to the issue screen and finishes. Online, cell images
 * come through the image loader and are copied to sdCardPath; offline, they are decoded from those
 * copies.
 */
package com.calvirio.issue.category;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvirio.issue.PDFView.PDFHomeScreen_Activity_Tablet;
import com.calvirio.issue.PDFView.PdfHomeScreen_Activity;
import com.calvirio.issue.R;
import com.calvirio.issue.lib.utils.ConnectionDetector;
import com.calvirio.issue.lib.utils.SlideHolder;
import com.calvirio.issue.lib.utils.db.DataBaseHelperForCategory;
import com.calvirio.issue.session.SessionManager;
import com.calvirio.issue.settings.WebViewActivity;
import com.artifex.mupdf.sharing.EmailSharing;
import com.artifex.mupdf.sharing.FacebookSharing;
import com.artifex.mupdf.sharing.TwitterLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Besides its own fields, it relies on listView, mContext, imageLoader and callSettings, which are
 * not declared in this class.
 */
public class SubCategoryGridView_Activity extends AbsListViewBaseActivity implements
        View.OnClickListener {
    /**
     * Directory under external storage, set in fillImagesUrls; online loads write cell images here
     * and the offline path reads them back by image name.
     */
    String sdCardPath;

    /**
     * Set only on the tablet path in onCreate, so it keeps its default 0 on phones; read when
     * choosing the offline banner query and the grid column count.
     */
    private int mOrient;

    /**
     * Shared by every displayImage call: stub, empty-URI and error drawables, plus memory and disc
     * caching.
     */
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getDeviceSelection() is true the code takes the tablet path throughout: tablet
        // layout, tablet banner rows and the tablet issue screen.
        if (SessionManager.getDeviceSelection()) {
            Resources appR = getBaseContext().getResources();

            /** get the current configuration of the device */
            Configuration cfg = appR.getConfiguration();
            mOrient = cfg.orientation;

            setContentView(R.layout.category_base);
        } else {
            // The phone path is fixed to portrait, so mOrient is never needed there.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.categories00list);
        }
        initializationView();
        downloadBannerImage();
        fillImagesUrls();

        // UIL
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ((GridView) listView).setAdapter(new ImageAdapter());
        // The clicked position indexes categoryList, which holds one entry per cursor row in the
        // same order as imageUrls, so a cell and its category always match.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(context, SubCategoryGridView_Activity.class);
                in.putExtra("filterString", categoryList.get(position).getCat_id());
                startActivity(in);

                try {

                    // Both database handles are closed once the child screen has been started, and
                    // any exception from closing is ignored.
                    mydb.close();
                    db.close();
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * One handle shared by downloadBannerImage and fillImagesUrls; each of them reassigns it from
     * mydb.getReadableDatabase().
     */
    SQLiteDatabase db;

    /**
     * Picks the banner rows for the device type and then takes one of three paths: an online
     * download, an offline lookup by stored image name, or hiding the banner when no rows exist.
     */
    private void downloadBannerImage() {

        db = mydb.getReadableDatabase();

        String query;
        if (SessionManager.getDeviceSelection()) {
            query = "select imagePath ,ImageName, _NavigateUrl from BannerImageInfo where deviceType = 'tablet'";
        } else {
            query = "select imagePath ,ImageName , _NavigateUrl  from BannerImageInfo where deviceType = 'phone'";
        }

        // The cursor is moved to the first row before any path uses it.
        final Cursor mcCursor = db.rawQuery(query, null);
        mcCursor.moveToFirst();

        if (mcCursor.getCount() > 0) {

            // Online, the open cursor is handed to BannerDownloadAsynchTask together with the
            // banner views, and it is not closed here.
            if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                new BannerDownloadAsynchTask(bannerProgress, mContext, mcCursor,
                        bannerBaseFlipper, bannerBase);
            } else {
                // Offline, this cursor is closed and a second query reads only ImageName and
                // _NavigateUrl. On tablets that query also filters by the orientation captured in
                // onCreate, landscape or portrait.
                mcCursor.close();
                if (SessionManager.getDeviceSelection()) {
                    String query1 = "";

                    if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
                        query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'landscape'";

                        executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase,
                                bannerProgress, mContext);

                    } else {
                        query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'tablet' AND orientation  = 'portrait'";

                        executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase,
                                bannerProgress, mContext);
                    }

                } else {
                    String query1 = "select ImageName ,_NavigateUrl from BannerImageInfo where deviceType = 'phone'";
                    executeQueryGetImageName(query1, bannerBaseFlipper, bannerBase, bannerProgress,
                            mContext);
                }
            }
        } else {
            // With no stored banner the banner area is removed from the layout.
            bannerBase.setVisibility(View.GONE);
            mcCursor.close();
        }

    }

    TextView header;
    RelativeLayout bannerBase;
    GridView gridview;

    ProgressBar bannerProgress;
    ViewFlipper bannerBaseFlipper;
    ImageView bannerImage;
    SlideHolder slide;
    ImageButton settings;
    ImageButton menu;
    DataBaseHelperForCategory mydb;
    String headerText;
    /**
     * Filled in cursor order by fillImagesUrls; ImageAdapter reads names, image names and ids from
     * it by grid position.
     */
    ArrayList<CategoryModel> categoryList;
    /**
     * Parent id from the launching intent; it selects the child rows and is passed on as cat_id
     * when there are none.
     */
    String filterString;
    private Context context;

    /**
     * Must run before the other setup steps. It sets both context fields to this activity,
     * initialises the image loader with its default configuration, finds the views and reads the
     * "filterString" and "headerText" extras.
     */
    private void initializationView() {

        this.context = this;
        mContext = this;

        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        categoryList = new ArrayList<>();
        mydb = new DataBaseHelperForCategory(context);
        header = (TextView) findViewById(R.id.Topheader);

        listView = (GridView) findViewById(R.id.gridview);
        settings = (ImageButton) findViewById(R.id.settings);
        settings.setOnClickListener(this);

        filterString = getIntent().getStringExtra("filterString");
        headerText = getIntent().getStringExtra("headerText");
        Log.i("Here is hte category nameis ", "category nae" + headerText);
        header.setText(headerText);

        menu = (ImageButton) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.gridview);

        slide = (SlideHolder) findViewById(R.id.slideHolder);

        bannerBase = (RelativeLayout) findViewById(R.id.bannerBase);
        bannerProgress = (ProgressBar) findViewById(R.id.bannerProgress);
        bannerBaseFlipper = (ViewFlipper) findViewById(R.id.flipper1);

        Log.i("&*&*&*&*&*&", "}{}{}{}{}{}{}" + SessionManager.getDeviceSelection());
        // The facebook, twitter and web buttons are looked up only on the tablet path, so the
        // phone layout is not required to contain them.
        if (SessionManager.getDeviceSelection()) {
            // TAB stuff
            Button facebook = (Button) findViewById(R.id.facebook);
            Button twitter = (Button) findViewById(R.id.twitter);
            Button web = (Button) findViewById(R.id.web);
            facebook.setOnClickListener(this);
            twitter.setOnClickListener(this);
            web.setOnClickListener(this);
        }

    }

    /**
     * Parallel to categoryList: slot i holds the _cat_image value of row i, and its length is the
     * adapter's item count.
     */
    String[] imageUrls;

    /**
     * Reads every CategoryData row whose _parent_id equals filterString, building one
     * CategoryModel per row and recording its image URL at the same index.
     */
    private void fillImagesUrls() {

        sdCardPath = (Environment.getExternalStorageDirectory()) + "/Bitter";

        db = mydb.getReadableDatabase();
        Cursor cursor = db.query("CategoryData", new String[] {
                "_id", "_cat_id", "_cat_name", "_cat_image", "_created", "_parent_id",
                "_imageName"
        }, "_parent_id=?", new String[] {
                filterString
        },
                null, null, null);
        cursor.moveToFirst();

        // The array is sized to the row count before the loop. For example, with 5 rows it gets 5
        // slots, and the loop fills indices 0 to 4, reading one row per pass.
        imageUrls = new String[cursor.getCount()];

        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCat_id(cursor.getString(1));
                categoryModel.setCat_name(cursor.getString(2));
                categoryModel.setCat_image(cursor.getString(3));
                imageUrls[i] = cursor.getString(3);
                categoryModel.setCreated(cursor.getString(4));
                categoryModel.setParent_id(cursor.getString(5));
                categoryModel.setImage_name(cursor.getString(6));
                categoryList.add(categoryModel);

                // Either branch advances the cursor exactly once per pass, and the model is
                // already added before the check, so index i stays aligned with the row just read.
                if (new ConnectionDetector(context).isConnectingToInternet()) {
                    if (cursor.getString(6).equalsIgnoreCase("no_image")) {
                        cursor.moveToNext();
                        continue;
                    }
                }

                cursor.moveToNext();
            }
        } else {
            // No sub categories: open the issue list of this category instead
            if (SessionManager.getDeviceSelection()) {
                // The tablet and phone issue screens both receive the parent id as "cat_id", and
                // this activity finishes so Back skips the empty grid.
                Intent in = new Intent(context, PDFHomeScreen_Activity_Tablet.class);
                in.putExtra("cat_id", filterString);
                startActivity(in);
                finish();
            } else {
                Intent in = new Intent(context, PdfHomeScreen_Activity.class);
                in.putExtra("cat_id", filterString);
                startActivity(in);
                finish();
            }

        }
        // Reached on both paths, so the cursor is closed whether or not rows were found.
        cursor.close();
    }

    /**
     * Handles the header buttons and, on tablets, the three web links. The web links open
     * WebViewActivity, and only the URL_TYPE extra tells it which page to show.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.menu:

                showIconSharingDialog();

                break;
            // For Tablet

            case R.id.settings:
                if (SessionManager.getDeviceSelection()) {
                    // On tablets the settings button slides the SlideHolder panel; on phones it
                    // calls callSettings.
                    slide.toggle();
                } else {
                    callSettings();
                }

                break;
            case R.id.facebook:
                Intent iFB = new Intent(context, WebViewActivity.class);
                iFB.putExtra("URL_TYPE", "facebook");
                startActivity(iFB);
                break;
            case R.id.twitter:
                Intent iT = new Intent(context, WebViewActivity.class);
                iT.putExtra("URL_TYPE", "twitter");
                startActivity(iT);
                break;
            case R.id.web:
                Intent iW = new Intent(context, WebViewActivity.class);
                iW.putExtra("URL_TYPE", "web");
                startActivity(iW);
                break;

            default:
                break;
        }
    }

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_SHARING_MENU = 1;

    private AlertDialog dialogshare;

    /**
     * Opens the sharing menu as a managed dialog, and any exception from showDialog is swallowed.
     */
    private void showIconSharingDialog() {

        try {
            showDialog(DIALOG_SHARING_MENU);
        } catch (Exception e) {
        }

    }

    // Sharing :
    private SimpleFacebook mSimpleFacebook;

    /**
     * The sharing AlertDialog is built and shown inside this method and stored in dialogshare, so
     * each button listener can dismiss it before it acts.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_SHARING_MENU:
                LayoutInflater factoryshare = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View textEntryViewshare = factoryshare.inflate(R.layout.sharing, null);

                ImageButton fb = (ImageButton) textEntryViewshare.findViewById(R.id.facebook);
                ImageButton twit = (ImageButton) textEntryViewshare.findViewById(R.id.twitter);
                ImageButton mail = (ImageButton) textEntryViewshare.findViewById(R.id.email);

                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogshare.dismiss();
                        // Uses the instance fetched in onResume. A successful login reaches
                        // mOnLoginListener.onLogin, which opens FacebookSharing.
                        mSimpleFacebook.login(mOnLoginListener);
                    }
                });
                twit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogshare.dismiss();
                        Intent myIntent = new Intent(mContext, TwitterLogin.class);
                        // Both sharing screens get "isFromCategoryList" set to true, as
                        // FacebookSharing does in onLogin.
                        myIntent.putExtra("isFromCategoryList", true);
                        startActivity(myIntent);
                    }
                });
                mail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogshare.dismiss();
                        Intent myIntent = new Intent(mContext, EmailSharing.class);
                        myIntent.putExtra("isFromCategoryList", true);
                        startActivity(myIntent);
                    }
                });

                AlertDialog.Builder buildershare = new AlertDialog.Builder(this);
                buildershare.setView(textEntryViewshare);

                dialogshare = buildershare.create();
                dialogshare.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogshare.setCanceledOnTouchOutside(true);

                // Anchors the dialog to the top-right corner. With this gravity, x is measured in
                // pixels from the right edge and y from the top, so the menu sits 50 px down.
                WindowManager.LayoutParams WMLP1 = dialogshare.getWindow().getAttributes();
                WMLP1.x = 0;
                WMLP1.y = 50;
                WMLP1.gravity = Gravity.TOP | Gravity.RIGHT;
                dialogshare.getWindow().setAttributes(WMLP1);

                dialogshare.show();

                break;
        }
        return dialog;
    }

    /**
     * Only onLogin does anything beyond logging: it opens FacebookSharing. Failure, exception,
     * progress and refused permissions are just logged.
     */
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

    /**
     * Overrides the activity result so the Facebook login result reaches the sharing listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result must be forwarded so SimpleFacebook can finish the login and call
        // mOnLoginListener. A recreated activity gets it before onResume, so the instance is
        // fetched here too.
        this.mSimpleFacebook = SimpleFacebook.getInstance(this);
        this.mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes the Facebook instance each time the screen returns, before any menu button can use
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // get the Facebook instance
        this.mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * Serves one cell per entry of imageUrls. getItem returns null and the id is the position, so
     * callers look data up in categoryList by position.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // On tablets the column count is set again on every getView call: 4 in landscape, 3 in
            // portrait, based on mOrient from onCreate.
            if (SessionManager.getDeviceSelection()) {

                if (mOrient == Configuration.ORIENTATION_LANDSCAPE) {
                    gridview.setNumColumns(4);
                } else {
                    // Display at Portrait

                    gridview.setNumColumns(3);
                }

            }

            final ViewHolder holder;
            // A new cell records its name view's layout text size in pixels, so that size can be
            // restored when the cell is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.catName = (TextView) view.findViewById(R.id.catName);
                holder.textSize = holder.catName.getTextSize();
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                imageLoader.clearDiscCache();
                imageLoader.clearMemoryCache();
            }
            // A recycled cell starts again from the layout's size before long names shrink it.
            holder.catName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);

            // Offline: show the images saved on the SD card
            if (!new ConnectionDetector(context).isConnectingToInternet()) {
                // Offline, a category whose image name is "no_image" shows the error drawable
                // instead of reading a file.
                if (categoryList.get(position).getImage_name().equalsIgnoreCase("no_image")) {
                    holder.imageView.setImageResource(R.drawable.ic_error);
                    // Names longer than 19 characters drop to 16 sp. A 20-character name is
                    // shrunk, while a 19-character one keeps the layout size.
                    if (categoryList.get(position).getCat_name().length() > 19) {
                        holder.catName.setTextSize(16);
                    }
                    holder.catName.setText(categoryList.get(position).getCat_name());
                } else {
                    // The file is read from sdCardPath under the category's image name.
                    // BitmapFactory.decodeFile returns null if the file is missing or unreadable,
                    // which leaves the image view empty.
                    Bitmap myBitmap = BitmapFactory.decodeFile(sdCardPath + "/"
                            + categoryList.get(position).getImage_name());
                    holder.imageView.setImageBitmap(myBitmap);
                    if (categoryList.get(position).getCat_name().length() > 19) {
                        holder.catName.setTextSize(16);
                    }
                    holder.catName.setText(categoryList.get(position).getCat_name());

                }

                // The offline path never loads anything, so the cell's progress bar is hidden.
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

            // Connectivity is checked separately from the offline branch above, and the online
            // path sets the name and starts a network load.
            if (new ConnectionDetector(context).isConnectingToInternet()) {

                if (categoryList.get(position).getCat_name().length() > 19) {
                    holder.catName.setTextSize(16);
                }
                holder.catName.setText(categoryList.get(position).getCat_name());

                // The listener callbacks below use this separate reference to the holder.
                ViewHolder holder1 = holder;
                // The loader shows the stub while loading and the error drawable on failure, as
                // configured in options. The two listeners drive the progress bar and save a copy
                // of the image.
                imageLoader.displayImage(imageUrls[position], holder.imageView, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Each load restarts the bar from 0 and makes it visible, since a
                                // reused cell may have left it hidden.
                                holder1.progressBar.setProgress(0);
                                holder1.progressBar.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                holder1.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {

                                // Keep a copy on the SD card for offline use
                                File file = new File(sdCardPath, categoryList.get(position)
                                        .getImage_name());
                                if (file.exists()) {
                                    file.delete();
                                }
                                try {
                                    file.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    loadedImage.compress(Bitmap.CompressFormat.PNG, 70, fos);
                                    fos.flush();
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                holder1.progressBar.setVisibility(View.GONE);
                                holder1.progressBar.setVisibility(View.GONE);

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current,
                                    int total) {
                                // Converts bytes to a percentage. For example, 512 of 2048 gives
                                // 100 * 512 / 2048 = 25.
                                holder1.progressBar.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            }
            return view;
        }

        /**
         * Caches a cell's child views along with textSize, the name's original size in pixels from
         * the layout.
         */
        class ViewHolder {
            TextView catName;
            float textSize;
            ImageView imageView;
            ProgressBar progressBar;
        }
    }

}
