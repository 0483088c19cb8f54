/*
 * Lists the app's download folder by category (images, documents, songs, videos, and everything
 * else), marks files that DownloadManager still reports as running, and lets the user open, share
 * or delete them. A category button shows exactly one of five background views and calls showFiles
 * with that category's extension list. showFiles and loadFiles rebuild filePaths newest first and
 * install a fresh FileAdapter. The adapter and the delete handlers read which background is
 * visible to decide icons and which list to reload. A Handler polls every two seconds, refreshing
 * runningDownloadNames and networkAvailable and rebinding the rows, until onDestroy removes it.
 */
package browser.fastest.fourspeed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadsActivity extends AppCompatActivity {

    AnimationDrawable animation;
    TextView infoText;
    TextView songLabel;
    TextView imageLabel;
    TextView documentsLabel;
    TextView videosLabel;
    TextView othersLabel;
    ImageView backButton;
    ImageView imageBg;
    ImageView documentsBg;
    ImageView songsBg;
    ImageView videoBg;
    ImageView othersBg;
    ImageView deleteAllButton;
    RelativeLayout imagesButton;
    RelativeLayout documentsButton;
    RelativeLayout songsButton;
    RelativeLayout videosButton;
    RelativeLayout otherButton;
    /**
     * File names (no folder) of DownloadManager entries last found in the running state. Rows
     * whose file name equals one of these get the progress icon and refuse to open; replaced as a
     * whole by each loadDownloadNames call.
     */
    ArrayList<String> runningDownloadNames;
    /**
     * Written by the poll before each rebind. It picks between the animated download icon (true)
     * and the pause icon (false) for running rows.
     */
    boolean networkAvailable =false;
    /**
     * Built with no arguments during field setup, so it posts to the looper of the thread that
     * creates the activity. The poll's UI calls rely on that being the main thread.
     */
    Handler handler= new Handler();
    /**
     * Poll period in milliseconds, used both for the first post and for every repost.
     */
    int refreshDelay =2000;
    RecyclerView downloadList;
    /**
     * Paths currently listed, newest first. showFiles replaces it with a new list, and delete-all
     * walks it, so it always names what the screen last loaded.
     */
    ArrayList<String> filePaths;
    /**
     * Reassigned on every non-empty load; the RecyclerView's own adapter is what the poll
     * notifies.
     */
    FileAdapter adapter;

    /**
     * Takes the text after the last dot and asks MimeTypeMap for its type. For example, "a/b.apk"
     * gives "apk" and then the package-archive type. It returns null when the extension is
     * unknown, and any exception also becomes null.
     */
    public static String mimeTypeOf(String url) {
        try {

            String type = null;
            // With no dot at all, lastIndexOf gives -1, so the whole string is treated as the
            // extension.
            String extension = url.substring(url.lastIndexOf(".") + 1);
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
            return type;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills filePaths from one folder and swaps the list view or the empty-state text in
     * accordingly. Callers pass a new empty filePaths through showFiles, so the clear below only
     * matters for direct calls.
     */
    private void loadFiles(String folderPath,String[] extensions, boolean exclude) {
        if (!filePaths.isEmpty())
        {
            filePaths.clear();
        }
        try{
            ArrayList<File> files = new ArrayList<File>();
            // listFiles returns null for a missing or unreadable folder. The for-each then throws,
            // and the catch shows the empty state, the same outcome as an empty folder.
            File[] allFiles = new File(folderPath).listFiles();
            for (File f: allFiles){
                // With exclude false, an entry is kept when it matches a listed extension. With
                // exclude true, it is kept when it matches none, which is how the "others"
                // category works; folders and extension-less files land there too.
                if (!exclude && matchesAnyExtension(f.getPath(), extensions) || exclude && !matchesAnyExtension(f.getPath(), extensions)) files.add(f);
            }
            // Sorts oldest first by last-modified time, then reverseList below flips it, so the
            // newest download ends up at the top.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    return Long.compare(object1.lastModified(), object2.lastModified());

                }
            });
            for (int i=0;i<files.size(); i++){
                filePaths.add(files.get(i).getPath());
            }
            // For example, times 5, 9 and 7 sort to [5,7,9] and reverse to [9,7,5].
            filePaths= reverseList(filePaths);
            // The delete-all button is only shown when there is something to delete.
            if (filePaths.size()>0) {
                infoText.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.VISIBLE);
                adapter= new FileAdapter(filePaths);
                downloadList.setAdapter(adapter);
                downloadList.setVisibility(View.VISIBLE);
            }else {
                downloadList.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
            // Any failure while listing is shown as an empty folder rather than an error.
            downloadList.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the device as online when any network reported with type name WIFI or MOBILE is
     * connected. Other types, such as ethernet, are ignored even when connected.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        // Each entry is checked on its own, and both flags only ever go from false to true.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifiAvailable = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobileAvailable = true;
        }
        return wifiAvailable || mobileAvailable;
    }
    /**
     * The comparison is case-sensitive, so "PHOTO.JPG" does not match "jpg". Such a file falls
     * into the "others" category, which excludes only the lower-case list.
     */
    private boolean matchesAnyExtension(String filePath, String[] extensions) {
        for (String extension : extensions) {
            // The path must end in a dot and the extension, so "ps" matches "a.ps" but not "maps.txt".
            if (filePath.endsWith("." + extension)) return true; // There was a match!
        }
        return false; // Match was not found.
    }
    /**
     * Binds one row per path in the list it is given. The outer activity's category backgrounds,
     * runningDownloadNames and networkAvailable decide how each row looks, so the adapter must be
     * created after those views are found.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        private final ArrayList<String> paths;

        /**
         * Keeps the caller's list itself. showFiles later replaces filePaths with a new list
         * instead of changing this one, so a shown adapter keeps its rows until it is replaced.
         */
        public FileAdapter(ArrayList<String> paths) {
            this.paths=paths;
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // whenever required this function create view holder and inflates the layout like "main_download_item.xml" here
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.main_download_item, parent, false);
            return new FileViewHolder(view);
        }

        /**
         * Sets the icon and name for the active category, then the download state, then the click
         * handlers. Images get a decoded 200x200-sampled thumbnail with no padding; the other
         * categories get a padded drawable. The songs branch sets only the name.
         */
        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // whenever a row binds the data will be assigned from here

            if (imageBg.getVisibility()==View.VISIBLE) {
                Bitmap bitmap = decodeSampledBitmap(new File(paths.get(position)), 200, 200);
                holder.thumbnail.setImageBitmap(bitmap);
                holder.thumbnail.setPadding(0, 0, 0, 0);
                holder.fileName.setText(new File(paths.get(position)).getName());
            }
            else if (songsBg.getVisibility()==View.VISIBLE) {
                holder.fileName.setText(new File(paths.get(position)).getName());
            }
            else if (documentsBg.getVisibility() == View.VISIBLE) {
                holder.thumbnail.setPadding(40, 40, 40, 40);
                holder.thumbnail.setImageResource(R.drawable.ic_others);
                holder.fileName.setText(new File(paths.get(position)).getName());
            }
            else if (videoBg.getVisibility() == View.VISIBLE) {
                holder.thumbnail.setPadding(40, 40, 40, 40);
                holder.thumbnail.setImageResource(R.drawable.ic_video);
                holder.fileName.setText(new File(paths.get(position)).getName());
            }
            else {
                holder.thumbnail.setPadding(40, 40, 40, 40);
                holder.thumbnail.setImageResource(R.drawable.ic_document);
                holder.fileName.setText(new File(paths.get(position)).getName());
            }
            // Hides the progress icon on each non-matching name and breaks on the first match. The
            // result is that the icon is visible only if some running name equals this file's
            // name. For example, with names [x, a.mp4] and row a.mp4, it is hidden at x and then
            // shown.
            if (runningDownloadNames.size()>0) {
                for (int j = 0; j < runningDownloadNames.size(); j++) {
                    if (runningDownloadNames.get(j).equals(new File(paths.get(position)).getName())) {
                        holder.progressIcon.setVisibility(View.VISIBLE);
                        if (networkAvailable) {
                            holder.progressIcon.setBackgroundResource(R.drawable.download_animation);
                            ((AnimationDrawable) holder.progressIcon.getBackground()).start();
                        } else {
                            animation = null;
                            holder.progressIcon.setBackgroundResource(R.drawable.ic_pause);
                        }
                        // Stops at the match so a later mismatch cannot hide the icon again.
                        break;
                    } else {
                        holder.progressIcon.setVisibility(View.GONE);
                    }
                }
            }else {
                holder.progressIcon.setVisibility(View.GONE);
            }
            // The listener captures the bind-time position. This holds because deletes reload the
            // list with a new adapter instead of shifting rows.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible progress icon is the only sign used here that the file is still
                    // being written, so opening is refused.
                    if (holder.progressIcon.getVisibility()==View.VISIBLE){
                        Toast.makeText(DownloadsActivity.this, "Can't open, File is downloading", Toast.LENGTH_SHORT).show();
                    }else {
                        // Package files are handed to the installer. Every other type goes to a
                        // generic view intent with the type from mimeTypeOf.
                        if (mimeTypeOf(paths.get(position)) != null && mimeTypeOf(paths.get(position)).equals("application/vnd.android.package-archive")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri fileUri = getFileUri(DownloadsActivity.this, new File(paths.get(position)));
                                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Granting permission to the intent to read the Uri
                            } else {
                                // Before N the raw file Uri is passed directly, started in a new
                                // task.
                                intent.setDataAndType(Uri.fromFile(new File(paths.get(position))), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            startActivity(intent);
                        } else {
                            try {
                                // The action is replaced by ACTION_VIEW two lines below, so the
                                // intent ends up as a view request.
                                Intent openIntent = new Intent(Intent.ACTION_SEND);
                                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                openIntent.setAction(android.content.Intent.ACTION_VIEW);

                                openIntent.setDataAndType(getFileUri(DownloadsActivity.this, new File(paths.get(position))), mimeTypeOf(paths.get(position)));
                                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(openIntent);
                            } catch (Exception e) {
                                // Both a missing handler app and a failure to build the provider
                                // Uri end here.
                                Toast.makeText(DownloadsActivity.this, "No app found to open this file", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                }
            });

            // Opens a small popup under the overflow button with share and delete entries; each
            // action dismisses the popup.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindow popupWindow = new PopupWindow(DownloadsActivity.this);

                    // A background drawable is set so that outside touches are delivered to the
                    // popup and can dismiss it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // Inflate the custom layout/view
                    View customView = getLayoutInflater().inflate(R.layout.more_pop_window, null);
                    popupWindow.setContentView(customView);

                    LinearLayout shareItem = customView.findViewById(R.id.share_item);
                    LinearLayout deleteItem = customView.findViewById(R.id.delete_item);
                    // Shares through a chooser. The MIME type is guessed from the file name by
                    // URLConnection, which may be null for unknown extensions, and the stream is
                    // passed as a content Uri with a read grant.
                    shareItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            String type = URLConnection.guessContentTypeFromName(new File(paths.get(position)).getName());
                            share.setType(type);
                            share.putExtra(Intent.EXTRA_STREAM,
                                    getFileUri(DownloadsActivity.this, new File(paths.get(position))));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(share, "Share File"));
                            popupWindow.dismiss();
                        }
                    });
                    // Asks for confirmation first. The popup is dismissed at once, while the
                    // dialog stays up on its own.
                    deleteItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(DownloadsActivity.this);
                            alert.setMessage("Do you want to delete this file?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // delete returns false instead of throwing, so a
                                            // missing or undeletable file only leads to the
                                            // failure toast.
                                            File file = new File(paths.get(position));
                                            boolean deleted = file.delete();
                                            if (deleted){
                                                Toast.makeText(DownloadsActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                // Reloads the active category with the same
                                                // extension lists the category buttons use; the
                                                // lists here must be kept identical to those for the
                                                // reload to show the same set.
                                                if (imageBg.getVisibility()==View.VISIBLE){
                                                    String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff"};
                                                    showFiles(ext,false);
                                                }else if (songsBg.getVisibility()==View.VISIBLE){
                                                    String[] ext={"aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav"};
                                                    showFiles(ext,false);
                                                }else if (documentsBg.getVisibility() == View.VISIBLE){
                                                    String[] ext={"xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf","xlsx","xls"};
                                                    showFiles(ext,false);
                                                }else if (videoBg.getVisibility() == View.VISIBLE) {
                                                    String[] ext={"3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                                                    showFiles(ext,false);
                                                }else{
                                                    String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff","xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf",
                                                            "xlsx","xls","aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav",
                                                            "3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                                                    showFiles(ext,true);
                                                }
                                            }else {
                                                Toast.makeText(DownloadsActivity.this, "Can't delete this file", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                            // Runs right after the dialog is shown, not after the user answers.
                            popupWindow.dismiss();

                        }
                    });
                    // A focusable popup that accepts outside touches closes when the user taps
                    // elsewhere. It is shown 20 pixels below the anchor.
                    popupWindow.setFocusable(true);
                    popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.setOutsideTouchable(true);

                    // Show anchored to button
                    popupWindow.showAsDropDown(v, 0, 20);
                }
            });
        }

        /**
         * The count follows the list this adapter was given, not the current filePaths.
         */
        @Override
        public int getItemCount() {
            return paths.size();
        }

        /**
         * Holds the row views looked up once per inflated layout, so binding does not search the
         * view tree again.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout mainLayout;
            ImageView thumbnail;
            TextView fileName;
            ImageView moreButton;
            ImageView progressIcon;
            public FileViewHolder(@NonNull View itemView) {
                super(itemView);

                mainLayout= itemView.findViewById(R.id.main_layout);
                thumbnail= itemView.findViewById(R.id.cropimage);
                fileName= itemView.findViewById(R.id.filename);
                moreButton= itemView.findViewById(R.id.more_options);
                progressIcon= itemView.findViewById(R.id.progressbar);
            }

        }

    }
    /**
     * Rebuilds runningDownloadNames from the DownloadManager entries that match statusFlags.
     * Returns true only when at least one entry was found.
     */
    public boolean loadDownloadNames(Context context, int statusFlags) {
        // Starts from a new list so names from an earlier poll never linger when a download
        // finishes.
        runningDownloadNames = new ArrayList<>();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        // statusFlags is a DownloadManager status bitmask; callers here pass only STATUS_RUNNING.
        query.setFilterByStatus(statusFlags);

        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            do {
                // The local URI is read for the file name only, so two downloads with the same
                // name in different folders look alike to the row matching.
                String tempUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String name="";
                // An entry with no local URI yet adds an empty name, which cannot equal a listed
                // file's name.
                if (tempUri != null) {
                    File file = new File(Uri.parse(tempUri).getPath());
                    name = file.getName();
                }
                // The list gets one entry per cursor row, including the empty ones.
                runningDownloadNames.add(name);
            }
            while (c.moveToNext());
            c.close();
            return true;
        } else {
            c.close();
            // The list is already empty here; reassigning it keeps the result the same either way.
            runningDownloadNames = new ArrayList<>();
            return false;
        }
    }
    /**
     * Reads the image size first, then decodes with the largest power-of-two sample size that
     * keeps both sides at least the desired size. For example, 1600x1200 with 200x200 stops at 4
     * (8 would give 200x150) and yields about 400x300. It returns null on an I/O error.
     */
    public Bitmap decodeSampledBitmap(File file, int desiredWidth, int desiredHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode decodeStream fills outWidth and outHeight and allocates no
            // pixels. That is why a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // Calculate inSampleSize
            int inSampleSize = 1;

            // If the size could not be read, the sides are not positive, the loop never runs and
            // the sample size stays 1.
            while ((options.outWidth / inSampleSize) / 2 >= desiredWidth && (options.outHeight / inSampleSize) / 2 >= desiredHeight) {
                inSampleSize = inSampleSize * 2;
            }

            // Fresh options are used so inJustDecodeBounds from the first pass cannot carry over
            // and suppress the pixels.
            BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
            decodingOptions.inSampleSize = inSampleSize;
            try (FileInputStream pixelStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(pixelStream, null, decodingOptions);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The authority is the package name plus ".provider", which must equal a FileProvider
     * authority declared by the app. getUriForFile throws otherwise, or for a file outside the
     * provider's configured paths.
     */
    Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * <external storage>/Android/data/<package>/files/Download/<app_name>/Downloads: the folder this
     * screen lists, which StartupInitializer makes and WebHelper.download saves to.
     */
    public static String downloadsFolder(Context context) {
        return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + Environment.DIRECTORY_DOWNLOADS + "/" + context.getResources().getString(R.string.app_name) + "/Downloads";
    }

    public void showFiles(String[] extension, boolean exclude) {
        // A new list each time, so an adapter already on screen keeps its own rows until loadFiles
        // installs the next adapter.
        filePaths=new ArrayList<>();

        try {
            // Files are listed from the folder where downloads are saved.
            String parentPath = downloadsFolder(this);
            // Any failure here is printed and the previous view state stays as it was.
            loadFiles(parentPath, extension, exclude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reverses the list in place and returns it
    public ArrayList<String> reverseList(ArrayList<String> list)
    {
        // Repeatedly moves the last element to position i. [a,b,c] becomes [c,a,b], then [c,b,a].
        // Lists of size 0 or 1 skip the loop.
        int last=list.size()-1;
        for (int i=0; i<last; i++){
            list.add(i,list.remove(last));
        }
        return list;
    }

    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * The activity finishes first, and the interstitial is then shown over whatever comes next,
     * but only if it has finished loading.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        // Both ads are created and start loading on every onCreate; onDestroy releases them.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
        interstitialAd.loadAd();


        // The banner is added into the banner_container view before loading, so it needs that
        // container in the layout.
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // Starts empty so rows can bind before the first DownloadManager query has run or if it
        // fails.
        runningDownloadNames= new ArrayList<>();
        downloadList= findViewById(R.id.download_list);
        downloadList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageLabel = findViewById(R.id.image_txt);
        songLabel= findViewById(R.id.song_txt);
        videosLabel= findViewById(R.id.videos_txt);
        documentsLabel= findViewById(R.id.documents_txt);
        othersLabel= findViewById(R.id.others_txt);
        // The first snapshot of running downloads; a failure only leaves the list empty until the
        // poll retries.
        try {
            loadDownloadNames(this, DownloadManager.STATUS_RUNNING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polls every refreshDelay ms (2000). When offline it only rebinds, which switches running
        // rows to the pause icon. When online it reloads the running download names and then
        // rebinds. It posts itself again after every run, whatever the outcome, until onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offline rebinds use the last known names, so running rows switch to the pause
                // icon without a new query.
                if (!hasNetworkConnection()) {
                    networkAvailable=false;
                    if (downloadList.getAdapter() != null) {
                        downloadList.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    try {
                        networkAvailable=true;
                        // If no adapter has been set yet, the notify below throws. The catch
                        // absorbs it, and the repost after the if still happens.
                        loadDownloadNames(DownloadsActivity.this, DownloadManager.STATUS_RUNNING);
                        // A full rebind lets each row recheck its name against the new running
                        // list.
                        downloadList.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Reposting unconditionally keeps the poll alive; only onDestroy's
                // removeCallbacksAndMessages ends it.
                handler.postDelayed(this,refreshDelay);
            }
        },refreshDelay);

        // These views, and the category backgrounds below, must be found before the first
        // showFiles call at the end, because loadFiles and the adapter read them.
        infoText= findViewById(R.id.info_txt);
        deleteAllButton= findViewById(R.id.delete_all);
        // Deletes every path currently listed, which is the active category only, after
        // confirmation. Then it reloads that category.
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(DownloadsActivity.this);
                alert.setMessage("Do you want to delete all files?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Paths that no longer exist are skipped, and failures are silent
                                // per file.
                                for(int i=0; i<filePaths.size(); i++) {
                                    File file = new File(filePaths.get(i));
                                    if(file.exists()){
                                        if (file.delete()) {
                                            // The media-scan broadcast on the deleted file lets
                                            // the system media index drop its entry.
                                            sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(file)));
                                        }
                                    }
                                }
                                // The same category lists as the buttons and the single-file
                                // delete; keep all copies in step.
                                if (imageBg.getVisibility()==View.VISIBLE){
                                    String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff"};
                                    showFiles(ext,false);
                                }else if (songsBg.getVisibility()==View.VISIBLE){
                                    String[] ext={"aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav"};
                                    showFiles(ext,false);
                                }else if (documentsBg.getVisibility() == View.VISIBLE){
                                    String[] ext={"xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf","xlsx","xls"};
                                    showFiles(ext,false);
                                }else if (videoBg.getVisibility() == View.VISIBLE) {
                                    String[] ext={"3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                                    showFiles(ext,false);
                                }else{
                                    String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff","xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf",
                                            "xlsx","xls","aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav",
                                            "3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                                    showFiles(ext,true);
                                }
                                // Shown after the loop whatever the individual delete results
                                // were.
                                Toast.makeText(DownloadsActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .create()
                        .show();
            }
        });
        // These backgrounds double as the selected-category state: exactly one is made visible by
        // each button, and the rest of the screen reads that.
        imageBg= findViewById(R.id.image_bg);
        documentsBg= findViewById(R.id.documents_bg);
        songsBg= findViewById(R.id.songs_bg);
        videoBg= findViewById(R.id.video_bg);
        othersBg= findViewById(R.id.others_bg);
        // Each category button whitens its own label, greys the others with #7B7D91, shows only
        // its own background, then loads its extensions.
        imagesButton= findViewById(R.id.images_btn);
        imagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLabel.setTextColor(Color.parseColor("#ffffff"));
                songLabel.setTextColor(Color.parseColor("#7B7D91"));
                videosLabel.setTextColor(Color.parseColor("#7B7D91"));
                documentsLabel.setTextColor(Color.parseColor("#7B7D91"));
                othersLabel.setTextColor(Color.parseColor("#7B7D91"));
                imageBg.setVisibility(View.VISIBLE);
                documentsBg.setVisibility(View.GONE);
                songsBg.setVisibility(View.GONE);
                videoBg.setVisibility(View.GONE);
                othersBg.setVisibility(View.GONE);
                // Raster and vector image extensions; they must match the images lists in both
                // delete handlers.
                String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff"};
                showFiles(ext,false);
            }
        });
        documentsButton= findViewById(R.id.documents_btn);
        documentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLabel.setTextColor(Color.parseColor("#7B7D91"));
                songLabel.setTextColor(Color.parseColor("#7B7D91"));
                videosLabel.setTextColor(Color.parseColor("#7B7D91"));
                documentsLabel.setTextColor(Color.parseColor("#ffffff"));
                othersLabel.setTextColor(Color.parseColor("#7B7D91"));
                imageBg.setVisibility(View.GONE);
                documentsBg.setVisibility(View.VISIBLE);
                songsBg.setVisibility(View.GONE);
                videoBg.setVisibility(View.GONE);
                othersBg.setVisibility(View.GONE);
                // Document extensions; the same list appears in both delete handlers.
                String[] ext={"xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf","xlsx","xls"};
                showFiles(ext,false);
            }
        });
        songsButton= findViewById(R.id.songs_btn);
        songsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLabel.setTextColor(Color.parseColor("#7B7D91"));
                songLabel.setTextColor(Color.parseColor("#ffffff"));
                videosLabel.setTextColor(Color.parseColor("#7B7D91"));
                documentsLabel.setTextColor(Color.parseColor("#7B7D91"));
                othersLabel.setTextColor(Color.parseColor("#7B7D91"));
                imageBg.setVisibility(View.GONE);
                documentsBg.setVisibility(View.GONE);
                songsBg.setVisibility(View.VISIBLE);
                videoBg.setVisibility(View.GONE);
                othersBg.setVisibility(View.GONE);
                // Audio extensions; the same list appears in both delete handlers.
                String[] ext={"aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav"};
                showFiles(ext,false);

            }
        });
        videosButton= findViewById(R.id.videos_btn);
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLabel.setTextColor(Color.parseColor("#7B7D91"));
                songLabel.setTextColor(Color.parseColor("#7B7D91"));
                videosLabel.setTextColor(Color.parseColor("#ffffff"));
                documentsLabel.setTextColor(Color.parseColor("#7B7D91"));
                othersLabel.setTextColor(Color.parseColor("#7B7D91"));
                imageBg.setVisibility(View.GONE);
                documentsBg.setVisibility(View.GONE);
                songsBg.setVisibility(View.GONE);
                videoBg.setVisibility(View.VISIBLE);
                othersBg.setVisibility(View.GONE);
                // Video extensions; the same list appears in both delete handlers.
                String[] ext={"3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                showFiles(ext,false);
            }
        });
        otherButton =findViewById(R.id.other_btn);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLabel.setTextColor(Color.parseColor("#7B7D91"));
                songLabel.setTextColor(Color.parseColor("#7B7D91"));
                videosLabel.setTextColor(Color.parseColor("#7B7D91"));
                documentsLabel.setTextColor(Color.parseColor("#7B7D91"));
                othersLabel.setTextColor(Color.parseColor("#ffffff"));
                imageBg.setVisibility(View.GONE);
                documentsBg.setVisibility(View.GONE);
                songsBg.setVisibility(View.GONE);
                videoBg.setVisibility(View.GONE);
                othersBg.setVisibility(View.VISIBLE);
                // The union of the four category lists, used with exclude true. "Others" therefore
                // means any entry ending in none of them, so adding an extension to a category
                // should also add it here.
                String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff","xml","txt","docx","pptx","odt","html", "htm", "doc", "ppt", "pdf",
                        "xlsx","xls","aif","cda","mid","midi","mpa","ogg","wma","wpl","mp3","m4a","wav",
                        "3g2","3gp","flv","h264","m4v","mov","mpg","mpeg","rm","swf","vob","wmv","mp4","mkv","avi"};
                showFiles(ext,true);
            }
        });
        // Opens on the images list. Which background is visible at this point comes from the
        // layout, and it decides how these first rows are drawn.
        String[] ext={"webp","jpg", "png", "jpeg","ai","bmp","gif","ico","ps","psd","svg","tif","tiff"};
        showFiles(ext,false);
    }

    @Override
    protected void onDestroy() {
        // The ads are made in every onCreate, so they are destroyed whatever the install source.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Stops the two-second poll, which would otherwise go on holding this screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
