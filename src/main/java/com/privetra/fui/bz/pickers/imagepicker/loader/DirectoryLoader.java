/*
 * Builds the picker's folder list from the device's images. loadDirectories registers a cursor
 * loader with the activity's LoaderManager under one fixed ID. When the query finishes,
 * DirectoryLoaderCallbacks walks the cursor, groups the rows into one ImageFolder per media bucket
 * and adds every row to a leading "Recent" folder. It then hands the list to the caller's
 * DirectoriesCallback. destroyLoader uses the same ID to tear the loader down.
 */
package com.privetra.fui.bz.pickers.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageFolder;
import com.privetra.fui.bz.pickers.imagepicker.loader.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

    public interface DirectoriesCallback {
        void onResultCallback(final List<ImageFolder> directories);
    }

    /**
     * Single ID that ties loadDirectories and destroyLoader to the same loader within the
     * activity's LoaderManager.
     */
    private static final int DIRECTORY_LOADER_ID = 102456;

    public static void loadDirectories(final FragmentActivity fragment,
                                       final DirectoriesCallback callback) {
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        // A loader already registered under this ID is restarted rather than reused, so each later
        // call discards it and runs the query again with the new callbacks.
        boolean isInitializationDesired = loaderManager.getLoader(DIRECTORY_LOADER_ID) == null;
        if (isInitializationDesired) {
            loaderManager.initLoader(DIRECTORY_LOADER_ID, new Bundle(),
                    new DirectoryLoaderCallbacks(fragment, callback));
        } else {
            loaderManager.restartLoader(DIRECTORY_LOADER_ID, new Bundle(),
                    new DirectoryLoaderCallbacks(fragment, callback));
        }
    }

    /**
     * Removes the loader registered by loadDirectories; after this, the next loadDirectories call
     * takes the initLoader branch again.
     */
    public static void destroyLoader(final FragmentActivity fragment) {
        LoaderManager.getInstance(fragment).destroyLoader(DIRECTORY_LOADER_ID);
    }

    private static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context context;
        private DirectoriesCallback callback;

        private DirectoryLoaderCallbacks(Context context,
                                         final DirectoriesCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Creates the cursor loader that runs the query; onLoadFinished reads its columns by
            // name, so the query must return all five of them.
            return new DirectoryCursorLoader(context, false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // On a null or empty cursor the callback is never invoked, so the caller receives no
            // list at all rather than an empty one.
            if (data == null || data.getCount() < 1) {
                // There were no results so do nothing
                return;
            }

            // Group the results by directory
            SparseArray<ImageFolder> folders;

            try {
                if (data.moveToFirst()) {
                    folders = new SparseArray<>();

                    // Every row is also added here in cursor order, and this folder is placed
                    // first in the result.
                    ImageFolder allImageFolder = new ImageFolder();
                    allImageFolder.setName(context.getResources().getString(R.string.image_picker_directory_recent_name));
                    allImageFolder.setId("Recent");

                    // Pre-retrieve column indices
                    int idIndex = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                    // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks
                    // one of these columns.
                    int idBucketId = data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int idBucketName = data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int idPath = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    int idDateTaken = data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

                    do {
                        String path = data.getString(idPath);
                        int id = data.getInt(idIndex);

                        String bucketId = data.getString(idBucketId);
                        String bucketName = data.getString(idBucketName);

                        final ImageItem image = new ImageItem(id, path);

                        // The grouping key is the hash of the bucket ID joined to the bucket name,
                        // e.g. "123" and "Camera" hash the string "123Camera". A null value joins
                        // as the text "null".
                        int directoryHashCode = (bucketId + bucketName).hashCode();
                        ImageFolder folder = folders.get(directoryHashCode);

                        // The first row seen for a bucket sets its ID, name, cover path and
                        // DATE_ADDED time, so a folder's cover is its first image in cursor order.
                        if (folder == null) {
                            folder = new ImageFolder();
                            folder.setId(bucketId);
                            folder.setName(bucketName);
                            folder.setCoverPath(path);
                            folder.setDateAdded(data.getLong(idDateTaken));
                            folder.addImage(image);

                            folders.put(directoryHashCode, folder);
                        } else {
                            if (folder.getImages().size() < Integer.MAX_VALUE) {
                                folder.addImage(image);
                            }
                        }

                        if (allImageFolder.getImages().size() < Integer.MAX_VALUE) {
                            allImageFolder.addImage(image);
                        }
                    } while (data.moveToNext());

                    // The Recent cover is the first of its image paths; it stays unset only when
                    // that list is empty.
                    if (allImageFolder.getImagePaths().size() > 0) {
                        allImageFolder.setCoverPath(allImageFolder.getImagePaths().get(0));
                    }

                    // Convert the SparseArray into a List
                    final List<ImageFolder> results = new ArrayList<>();
                    // Recent stays at index 0. Bucket folders follow in SparseArray key order,
                    // which is ascending hash value, not the order of the cursor.
                    results.add(0, allImageFolder);
                    for (int index = 0; index < folders.size(); index++) {
                        results.add(folders.get(folders.keyAt(index)));
                    }

                    // With a null callback the list is built and then dropped.
                    if (callback != null) {
                        callback.onResultCallback(results);
                    }
                }
            } catch (IllegalStateException ignored) {
            }
        }

        /**
         * Nothing to release here, because no reference to the cursor is kept after
         * onLoadFinished.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // No-op
        }
    }
}
