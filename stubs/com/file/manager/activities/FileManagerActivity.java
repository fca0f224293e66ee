package com.file.manager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.manager.util.MimeTypeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the file manager library's activity: opens on a folder and lists its files by name,
 * folders first; a folder opens in turn, a file opens in the app for its type. Declared in the manifest.
 */
public class FileManagerActivity extends Activity {

    public static final String EXTRA_PATH = "com.file.manager.extra.PATH";

    private final List<File> files = new ArrayList<>();

    public static void open(Context context, String path) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        File folder = new File(path != null ? path : "/");
        setTitle(folder.getName());

        File[] list = folder.listFiles();
        if (list != null) {
            Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            files.addAll(Arrays.asList(list));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> onFileClick(files.get(position)));
        setContentView(listView);
    }

    private void onFileClick(File file) {
        if (file.isDirectory()) {
            open(this, file.getAbsolutePath());
        } else {
            MimeTypeHelper.openFile(this, MimeTypeHelper.getMimeType(file), file);
        }
    }
}
