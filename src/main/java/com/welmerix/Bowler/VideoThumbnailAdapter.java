/*
 * Lists video file names with a thumbnail in each row. getView looks for a cached JPEG named after
 * the part of the file name before the first dot. When that JPEG cannot be decoded, saveThumbnail
 * builds a micro thumbnail from the video and writes it under the same name, so later views of the
 * row hit the cache. Both methods write the shared currentThumbFile field.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbnailAdapter extends ArrayAdapter {
	
	private static LayoutInflater inflater = null;
	Activity activity;
	File currentThumbFile;
	File videoDir, thumbDir;
	String fileNames[];

	public VideoThumbnailAdapter(Activity activity, int textViewResourceId,
			String[] objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both folders sit under the package-named folder in public Pictures: videos are read from
        // Vids and thumbnails from Thumbnails.
        videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),getClass().getPackage().getName());
        thumbDir = new File(videoDir,"Thumbnails");
        videoDir = new File(videoDir,"Vids");
        this.fileNames = objects;
	}
	FileOutputStream thumbOutputStream = null;
	public void saveThumbnail(int bmpIndex, ImageView imgView){
		
		currentThumbFile = new File(videoDir,fileNames[bmpIndex]);
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(currentThumbFile.toString(), Thumbnails.MICRO_KIND);
		imgView.setImageBitmap(thumb);
		
		//strip the extension from the video file name and replace it with .JPEG
		String nameBase;
		// Only the part before the first dot is kept, so clip.mp4 maps to clip.JPEG.
		String splitString[] = fileNames[bmpIndex].split("\\.");
		// An unreadable video gives no thumbnail, so nothing is saved and its row shows none.
		if(thumb != null && fileNames.length>0){
			nameBase = splitString[0];
			
			File toFile = new File(thumbDir,nameBase + ".JPEG");
			//save the image in the thumbnail directory
			try {
				thumbOutputStream = new FileOutputStream(toFile);
				// Compresses a mutable ARGB_8888 copy at JPEG quality 100. If the stream cannot be
				// opened, for example because the folder is missing, the exception is printed and
				// nothing is written.
				thumb.copy(Bitmap.Config.ARGB_8888, true).compress(CompressFormat.JPEG, 100, thumbOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			// The stream is held in a field and set back to null after closing, so a later call
			// whose open fails skips the close.
			if (thumbOutputStream != null) {
				try {
					thumbOutputStream.flush();
					thumbOutputStream.close();
					thumbOutputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
   	 // Reuses the recycled row when the list supplies one, and inflates a new row only when
   	 // convertView is null.
   	 View rowView=convertView;
        if(convertView==null){
            rowView = inflater.inflate(R.layout.vid_listview, parent, false);
        }
        
        TextView t=(TextView)rowView.findViewById(R.id.FilePath);
        t.setText(fileNames[position]);
        
        ImageView imageView = (ImageView)rowView.findViewById(R.id.Thumbnail);
        
        //strip the file name of its extension and replace it with .JPEG
        String nameBase;
  		String splitString[] = fileNames[position].split("\\.");
  		
  		nameBase = splitString[0];
        
        currentThumbFile = new File(thumbDir,nameBase + ".JPEG");
        // decodeFile returns null when the cached JPEG is missing or unreadable, which sends the
        // row to saveThumbnail to build and cache one.
        Bitmap myBitmap = BitmapFactory.decodeFile(currentThumbFile.toString());
        if(myBitmap == null){
        	saveThumbnail(position, imageView);
        }else{
        	imageView.setImageBitmap(myBitmap);
        }
        
        return rowView;
       }
}
