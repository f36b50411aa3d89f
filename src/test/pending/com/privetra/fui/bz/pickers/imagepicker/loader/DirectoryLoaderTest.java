package com.privetra.fui.bz.pickers.imagepicker.loader;

// Pending: the picker job test runs ImagesPickerActivity, which needs DefaultAnimCompatActivity
// (activity area), ToastUtils/ActivityUtils (common) and the Picasso fork. Plan: the test writes a
// folder of three PNGs, serves them through a MediaStore ContentProvider registered with
// Robolectric.setupContentProvider, starts the picker with "frame_batch_picker.IPC.ACTION", taps
// two cells and checks the result intent's data Uri, ClipData (2 items) and batch images.
public class DirectoryLoaderTest {
}
