/*
 * Lets the user browse the device's directory tree and hand a choice back to the caller. The
 * choice is either the set of directory paths, returned by the OK button, or, in file mode, the
 * one file path tapped. Intent extras give the start directory, the preselected paths and the
 * modes. getFileDir rebuilds the parallel lists shown by the adapter, and the Back key and
 * finish() walk up one level until an explicit close sets mCanFinish.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.data.UserData;
import com.drarorel.android.view.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MyFileManager extends ListActivity {

    private static final String TAG = "MyFileManager";

    private MyAdapter myAdapter;
    /**
     * Parallel lists: items[i] is a row label and paths[i] the path it opens; below the root the
     * first two rows are b1 (root) and b2 (parent), which onKeyDown and finish() use by reading
     * paths.get(1).
     */
    private List<String> items = null;
    private List<String> paths = null;
    private String rootPath = "/";
    private TextView mPath;

    /**
     * Seeded from the SelectedPaths extra and handed to MyAdapter; the OK button returns whatever
     * it holds.
     */
    private HashSet<String> selectedPaths = new HashSet<String>(); // 用于存储选取的路径值

    /**
     * Set by the OK button, the back button and the Back key at the top level; while false,
     * finish() moves up one directory instead of closing.
     */
    private boolean mCanFinish = false;
    private boolean mSelectOne = false;
    private boolean mSelectFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity me = this;
        me.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fileselect);
        mPath = (TextView) findViewById(R.id.mPath);

        Bundle bundle = getIntent().getExtras();
        String[] pathArray = bundle.getStringArray("SelectedPaths");
        if (pathArray != null) {
            selectedPaths.addAll(Arrays.asList(pathArray));
        }
        mSelectOne = bundle.getBoolean("SelectOne", false);

        mSelectFile = bundle.getBoolean("SelectFile", false);

        String latestPath = bundle.getString("LatestPath");

        // OK returns the selection only when it is non-empty; in file mode the button is hidden
        // because a tapped file is returned directly.
        Button btncansel = (Button) findViewById(R.id.btn_ok);
        btncansel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedPaths.size() > 0) {

                    getIntent().putExtra(
                            "SelectedPaths",
                            selectedPaths.toArray(new String[] {})); // 返回目录名
                    setResult(RESULT_OK, getIntent());// 用于返回用户选择结果

                    mCanFinish = true;
                    finish();

                } else {
                    Toast.makeText(
                            MyFileManager.this,
                            getResources().getString(
                                    R.string.text_no_dir_selected),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (mSelectFile) {
            btncansel.setVisibility(View.GONE);
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCanFinish = true;
                finish();
            }
        });

        if (latestPath != null && latestPath.length() > 0) {
            getFileDir(latestPath);
        } else {
            getFileDir(rootPath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "KEYCODE_BACK");
            // A b1 first row means the list is below the root, so Back opens the parent at
            // paths[1]; for /sdcard/books it opens /sdcard. At the root the screen closes.
            if (items.size() > 0 && items.get(0).equals("b1")) {
                getFileDir(paths.get(1));
            } else {
                mCanFinish = true;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears and refills the same list objects, so the adapter keeps the references it was built
     * with.
     */
    private void getFileDir(String filePath) {
        mPath.setText(filePath);

        if (items == null) {
            items = new ArrayList<String>();
        } else {
            items.clear();
        }

        if (paths == null) {
            paths = new ArrayList<String>();
        } else {
            paths.clear();
        }

        File f = new File(filePath);
        File[] files = f.listFiles();

        // For /sdcard/books this adds b1 pointing to / and b2 pointing to /sdcard before the
        // entries.
        if (!filePath.equals(rootPath)) {
            items.add("b1");
            paths.add(rootPath); // 根目录
            items.add("b2");
            paths.add(f.getParent()); // 返回上一层目录
        }

        // listFiles() returns null for unreadable or missing directories; the adapter then shows
        // just the navigation rows.
        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // Readable directories are listed; in file mode readable files are listed too, but
                // only those for which UserData.getFileIcon gives an icon.
                if (file.isDirectory() && file.canRead()) {
                    items.add(file.getName());
                    paths.add(file.getPath());
                }
                if (mSelectFile && file.isFile() && file.canRead()
                        && UserData.getFileIcon(file.getPath()) != null) {
                    items.add(file.getName());
                    paths.add(file.getPath());
                }
            }

            // The adapter is built once with the selection set and mode flags; later calls only
            // pass it the refilled lists.
            if (myAdapter == null) {
                myAdapter = new MyAdapter(this, items, paths, selectedPaths,
                        mSelectOne, mSelectFile);
                setListAdapter(myAdapter);
            } else {
                myAdapter.setData(items, paths);
            }
        } else if (myAdapter != null) {
            myAdapter.setData(items, paths);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = new File(paths.get(position));
        Log.d(TAG, file.getAbsolutePath());

        // Tapping a directory, including the b1 and b2 rows, opens its path; in file mode that
        // path is also kept in UserData.mLatestPath. A tapped file is returned only in file mode.
        if (file.isDirectory()) {
            if (mSelectFile) {
                UserData.mLatestPath = file.getPath();
            }
            getFileDir(paths.get(position));
        } else {
            if (mSelectFile) {
                String path = file.getPath();
                Intent intent = getIntent();
                intent.putExtra("PathName", path);
                setResult(RESULT_OK, intent);
                // Calls the superclass finish directly so the overridden finish() does not turn
                // this into moving up.
                super.finish();
            }
        }
    }

    public void finish() {
        Log.d(TAG, "finish");
        // Without mCanFinish, a finish request moves one level up and leaves the screen only once
        // the shown path is the root.
        if (!mCanFinish) {
            if (!mPath.getText().equals(rootPath)) {
                getFileDir(paths.get(1));
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }
}
