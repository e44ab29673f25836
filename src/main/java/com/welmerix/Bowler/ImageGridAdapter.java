/*
 * Backs a grid of image thumbnails, one per file path, and can share one of those images through
 * the system chooser. Every thumbnail and every shared image is decoded from disk through
 * decodeSampledBitmap. That method shrinks the picture by a power of two so large files are never
 * loaded at full resolution.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList filePaths = new ArrayList();
    private int thumbWidth;
    private int thumbHeight;

    String[] menuItems = {"Open This", "Share This", "Delete This", "Delete All"};

    public ImageGridAdapter(Activity activity, ArrayList filePaths, int thumbWidth, int thumbHeight) {
        this.activity = activity;
        this.filePaths = filePaths;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes pixels at the
     * chosen sample size. It returns null when a file cannot be opened, since the IOException is
     * caught and printed.
     */
    public static Bitmap decodeSampledBitmap(String fileName,
                                             int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        Bitmap scaledBitmap = null;
        try {
            File f = new File(fileName);
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels. The stream is then closed and reopened, because the first pass
            // has consumed it.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            final int halfWidth = options.outWidth / 2;
            final int halfHeight = options.outHeight / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / sampleSize) >= reqWidth && (halfHeight / sampleSize) >= reqHeight) {
                // Example: a 1000×800 image with a requested 200×150 has halves 500×400. Size 1
                // passes (500≥200, 400≥150) and becomes 2. Size 2 passes (250, 200) and becomes 4.
                // Size 4 fails (125<200), so 4 is used and a 250×200 bitmap is decoded, still no
                // smaller than requested.
                sampleSize *= 2;
            }

            // A fresh options object is used so inJustDecodeBounds from the first pass is not
            // carried over.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            FileInputStream stream = new FileInputStream(f);
            scaledBitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused as is; a new ImageView is created only when none is offered.
        if (convertView == null) {
            imageView = new ImageView(activity);
        } else {
            imageView = (ImageView) convertView;
        }
        // The thumbnail is decoded from its file on every call, including when a recycled view is
        // reused.
        Bitmap scaledBitmap = decodeSampledBitmap((String) filePaths.get(position), thumbWidth, thumbHeight);

        // FIT_START keeps the aspect ratio and aligns the picture to the top-left of its
        // fixed-size cell.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));

        imageView.setImageBitmap(scaledBitmap);
        return imageView;
    }

    /**
     * Shares the picture at the given position by writing it as a JPEG to a fixed file on external
     * storage and handing that file to the share chooser.
     */
    public void shareCollage(int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Log.d("Image grid", "focused file " + (String) filePaths.get(position));
        // The shared copy is the sampled thumbnail-sized bitmap, not the full-resolution file.
        Bitmap bitmap = decodeSampledBitmap((String) filePaths.get(position), thumbWidth, thumbHeight);
        try {
            // If decoding returned null, the exception from compress is caught and the byte stream
            // stays empty.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        } catch (Exception e) {
        }
        // The name is fixed, so each share overwrites the file from the previous one.
        // createNewFile leaves an existing file alone, and the FileOutputStream then truncates it.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpeg");

        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            bytes.flush();
            bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uri.fromFile gives a file: URI to the written copy for the receiving app to read.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
