/*
 * Decodes a video file into a surface-backed frame grabber, saves a few frames spaced at least a
 * set time apart as PNG images, and then picks the ball as the patch pair that moved furthest
 * between the first two saved images. The constructor stores the tracking parameters, clears the
 * patch table and loads the ball colour from shared preferences. analyzeVideo then sets up
 * extraction and decoding, and runs decodeFrames. The static getters expose the chosen coordinates
 * and derive speeds from the first two frame times, so they only hold results after analyzeVideo
 * has finished. Nearly all state is static, so each new tracker overwrites the values every getter
 * reads.
 */
package com.welmerix.Bowler;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class BallTracker extends AndroidTestCase {
    /**
     * Stored by the constructor; loadColorPrefs reads preferences through it, so it must be set
     * before that call.
     */
    private static Context appContext;
	/**
	 * Output folder for saved frames: the Images folder under the package-named folder in public
	 * Pictures.
	 */
	private static File imageDir;
	/**
	 * Patch counts for the first and second saved images. Patches are indexed from 1, so each
	 * count is also the highest index read in trackXY[1] or trackXY[2]. No code in this class
	 * assigns them.
	 */
	static int totalPatches=0;
	static int numPatchImageTwo=0;
	/**
	 * Ball centre in the first and second image of the pair chosen by decodeFrames; these keep
	 * their previous values when no pair matches.
	 */
	static int firstBallXCoord,firstBallYCoord,secondBallXCoord,secondBallYCoord=0;
	private static int maxRow=0;
    
   
	/**
	 * Ball colour as R, G, B; loadColorPrefs replaces it on every construction.
	 */
	static int ballRGBcolor[] = {214,242,131};
	/**
	 * Largest distance in pixels at which two patches count as near, both when dropping crowded
	 * patches and when matching across images.
	 */
	static int ballSearchRadius=200;
	
	private static int maxCol=0;
	/**
	 * Only resetState touches these.
	 */
	private static int fbx1=0,fby1=0,sbx2=0,sby2=0;
	private static int diffx=0;
	private static int diffy=0;
	/**
	 * Interval in microseconds used for speed; decodeFrames sets it to the gap between picked
	 * frames, and the speed getters overwrite it.
	 */
	private static int dtframes=33000;
	static int ballRadius = 20;
	/**
	 * One sample time per saved frame, as many as trackXY has images.
	 */
	private static int difftime[] = new int[5];
	static int maxBallRadius = 20;
	private static int rt = 0;
	private static int rt_sec=0;
	/**
	 * Minimum gap in microseconds between saved frames, taken from the constructor's dttrack.
	 */
	private static int dt=33000;
	/**
	 * Number of frames saved before tracking runs; only the first two saved images are compared.
	 */
	private static int nframes=3;
	/**
	 * Microsecond position where decoding seeks and frame saving may begin; negative values are
	 * clamped to 0 by the constructor.
	 */
	private static int startTime = 0;
	static int w=1280,h=720;
	private static double sfctm=70;
	
	/**
	 * Set once tracking runs, after which frame picking no longer updates dtframes.
	 */
	private static boolean startloop = false;
	/**
	 * Next slot in difftime; reset to 0 at the start of each decode.
	 */
	static int imageNum = 0;
	static int ii=0;
	/**
	 * Indexed by image (1 and 2 are read) and patch (from 1), each entry holds summed x, summed y
	 * and a count, so sum/count gives the patch centre. Example: sums 2000 and 1000 with count 10
	 * give (200,100).
	 */
	static int trackXY[][][] = new int[5][1000][3];
		
	/**
	 * Per-instance base folder; the constructor appends Images to it.
	 */
	File imagesDir=  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),getClass().getPackage().getName());
		
	File pictureRoot =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),getClass().getPackage().getName());
	File videoFile;
	/**
	 * Must be set before analyzeVideo runs, because refresh is called from its finally block.
	 */
	public Refreshable callback=null;
	
	/**
	 * Writes the parameters into static fields through this, so the static getters and every other
	 * BallTracker see the values of the most recent construction.
	 */
	public BallTracker(Context appContext, File videoFile,int rt, int  dttrack, int nTracks, int widthPic, int heightPic, double fsctm){
		this.appContext = appContext;
		// Creates the Images folder if missing; the result also becomes the shared imageDir used
		// for saving frames.
		imagesDir = new File(imagesDir,"Images");
		if(!imagesDir.exists()) {
	        imagesDir.mkdirs();
	    }
		imageDir = imagesDir;
		this.videoFile = videoFile;
		this.rt = rt;
		this.startTime = rt;
		if (this.startTime < 0) this.startTime = 0;
		this.nframes = nTracks;
		this.dt = dttrack;
		this.w = widthPic;
		this.h = heightPic;
		this.sfctm = fsctm;
		// Example: fsctm 70 gives a search radius of 105 pixels.
		this.ballSearchRadius = (int) (sfctm*1.5);
		loadColorPrefs();
		int i=0;
		// Clears patch entries 1 to 999 of all five images, so sums from an earlier run are not
		// read again; entry 0 is skipped because patches start at 1.
		for(int j=0;j<5;j++)
		    for(i=1;i<1000;i++)
		        for(int k=0;k<3;k++)
		            this.trackXY[j][i][k]=0;
	
		Log.d("BallTrack", "rt="+rt+" startTime="+this.startTime+" nframes="+this.nframes+" dt="+this.dt);
	}
	
	
	/**
	 * Returns the index of the first track whose MIME type starts with video/, or -1 when the file
	 * has none.
	 */
	private  int findVideoTrack(MediaExtractor ex) {
        int numTracks = ex.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = ex.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Log.d("BallTrack", "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }
	/**
	 * Each pass of the loop queues at most one compressed sample and takes at most one decoded
	 * buffer, until the decoder flags end of stream. Rendered frames pass through the
	 * FrameGrabber. Frames spaced at least dt apart from startTime on are saved as PNGs, and once
	 * nframes are saved, the next rendered frame triggers a single tracking pass.
	 */
	static void decodeFrames(MediaExtractor ex, int trackNum, MediaCodec decoder,
            FrameGrabber frameGrab) {
        final int videoTimeout = 100000;     // 100 ms
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Seeks to the sync frame at or before startTime; frames decoded before startTime are not
        // saved because of the t>=startTime check.
        ex.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        int inputChunk = 0;
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        int lastframe=0;
        // Saved frames are numbered from 1, giving the names frame-21.png, frame-22.png and so on.
        int frameIndex=1;
        boolean getframe=false;
        boolean tracked=false;
        int t=0;
        
        // Both are static, so they are reset for each run.
        startloop = false;
        imageNum = 0;
        
        int outputFrameCount = 0;
        long totalTime = 0;
        while (!sawOutputEOS) {
        	Log.d("BallTrack", "loop");
            // Feed more data to the decoder.
            if (!sawInputEOS) {
                int inputBufIndex = decoder.dequeueInputBuffer(videoTimeout);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = ex.readSampleData(inputBuf, 0);
                    
                    // A negative size from readSampleData means the extractor has no samples left.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                        Log.d("BallTrack", "sent input EOS");
                    } else {
                        if (ex.getSampleTrackIndex() != trackNum) {
                            Log.w("BallTrack", "WEIRD: got sample from track " +
                                    ex.getSampleTrackIndex() + ", expected " + trackNum);
                        }
                        long presentationTimeUs = ex.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        Log.d("BallTrack", "submitted frame " + inputChunk + " to dec, size=" +
                                chunkSize);
                        inputChunk++;
                        // Moves to the next sample so the following pass reads new data.
                        ex.advance();
                    }
                } else {
                    Log.d("BallTrack", "input buffer not available");
                }
            }

            if (!sawOutputEOS) {
                int decoderStatus = decoder.dequeueOutputBuffer(info, videoTimeout);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    Log.d("BallTrack", "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                    Log.d("BallTrack", "decoder output buffers changed");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    Log.d("BallTrack", "decoder output format changed: " + newFormat);
                } else if (decoderStatus < 0) {
                    // other negative status codes are ignored
                } else { // decoderStatus >= 0
                    Log.d("BallTrack", "surface decoder given buffer " + decoderStatus +
                            " (size=" + info.size + ")");
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d("BallTrack", "output EOS");
                        sawOutputEOS = true;
                    }
                    // Empty buffers, such as one carrying only the end-of-stream flag, are
                    // released without rendering.
                    boolean doRender = (info.size != 0);
                    // As soon as we call releaseOutputBuffer, the buffer will be forwarded
                    // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
                    // that the texture will be available before the call returns, so we
                    // need to wait for the onFrameAvailable callback to fire.
                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender) {
                        Log.d("BallTrack", "awaiting decode of frame " + outputFrameCount);
                        frameGrab.awaitFrame();
                        frameGrab.applyTexture(true);
                        // The extractor's current sample time in microseconds, read after advance
                        // has already moved it on.
                        t=(int) ex.getSampleTime();
                        Log.d("BallTrack", "current pos "+t);
                        Log.d("BallTrack", " frame timer="+lastframe+" timebtwnFrames="+dt);
                        // Example with dt 33000 and startTime 0: at t 33366 the gap from lastframe
                        // 0 is 33366, so the frame is picked and lastframe becomes 33366; at t
                        // 50000 the gap is 16634 and nothing is picked.
                        if((t-lastframe>=dt)&&(t>=startTime)){
                        	if(!startloop){
                        		dtframes = t-lastframe;
                        	}
                            getframe=true;
                            Log.d("BallTrack", "dtframes= "+dtframes+"");
                            lastframe=t;
                        }
                        
                        // Saves while frameIndex is at most nframes; each sample time goes into
                        // difftime for the speed getters.
                        if((frameIndex<=nframes) &&(getframe)){
                           File frameFile= new File(imageDir, String.format("frame-%02d.png", 20+frameIndex));
                        
                           difftime[imageNum]=t;
                           imageNum++;
                        
                        
                           // Only the time spent in saveFrame is added to totalTime, for the
                           // average logged after the loop.
                           long startWhen = System.nanoTime();
                           frameGrab.saveFrame(frameFile.toString());
                           long totalWhen = System.nanoTime() - startWhen;
                           totalTime += totalWhen;
                           getframe=false;
                           Log.d("BallTrack", "imageNum= "+imageNum);
                        
                           frameIndex++;
                        
                        }else if((frameIndex>nframes)&&(!tracked)){
                        	Log.d("BallTrack","numPatchOne= "+ totalPatches +" numPatchImageTwo="+ numPatchImageTwo);
                        	
                        	startloop =true;
                        	double curDist =0,maxDist=0;
                        	// Arrays are sized count+1 because patches are indexed from 1; filter_patch holds either
                        	// image's patches, and patch 1 even when there are none. Only images 1 and 2 are
                        	// paired, and only their patch counts are kept, so only they are filtered.
                        	double dist[] = new double[totalPatches+1];
                        	int dist_diffs[][] = new int[totalPatches+1][2];
                        	int interim_ball_coords[][][] = new int[2][totalPatches+1][2];
                        	boolean filter_patch[][] = new boolean[3][Math.max(Math.max(totalPatches, numPatchImageTwo), 1)+1]; 
                        	filter_patch[1][1]=true;
                        	filter_patch[2][1]=true;
                        
                        
                        	int patchCount=totalPatches;
                        
                        	// drop patches that have another patch within the search radius in the same image
                        	for(int j=1;j<=Math.min(nframes, 2);j++){
                        		if(j==1)
                        			patchCount = totalPatches ;
                        		else
                        			patchCount=numPatchImageTwo;
                        	
                        		for(int i=1;i<=patchCount;i++){
                        			filter_patch[j][i]=true;
                        		
                        			// Centres are integer sums divided by counts, so they are
                        			// truncated.
                        			int x1i=trackXY[j][i][0]/trackXY[j][i][2], y1i=trackXY[j][i][1]/trackXY[j][i][2];
                        			for(int k=i+1;k<=patchCount;k++){
                        				int x2i=trackXY[j][k][0]/trackXY[j][k][2], y2i=trackXY[j][k][1]/trackXY[j][k][2];
                            	
                        				double patchDist = Math.sqrt(((x1i-x2i)*(x1i-x2i)) + ((y1i-y2i)*(y1i-y2i))) ;
                        				if((patchDist<=ballSearchRadius) && (patchCount>1)){
                        					filter_patch[j][i]=false;
                        				}
                        			}
                        		}
                        	}
                        
                        	// For each image-1 patch, finds the nearest qualified image-2 patch
                        	// within the radius, and records the distance, the offset x1-x2, y1-y2
                        	// and both centres.
                        	for(int i=1;i<=totalPatches;i++){
                        		dist[i]=0;
                        		// Starts above any in-range distance, so the first qualifying
                        		// match is taken.
                        		curDist =1000000;
                        		int x1=trackXY[1][i][0], y1=trackXY[1][i][1],trackCount1=trackXY[1][i][2];
                        		// A patch with a zero count keeps its raw sums as coordinates.
                        		if(trackCount1>0){ x1 = x1/(trackCount1); y1=y1/(trackCount1); }
                        	
	                        		for(int k=1;k<=numPatchImageTwo;k++) {
	                            	
	                            		int x2=trackXY[2][k][0], y2=trackXY[2][k][1], trackCount2=trackXY[2][k][2];
	                        			if(trackCount2>0){ x2 = x2/trackCount2; y2=y2/trackCount2; }
	                        			double patchDist = Math.sqrt(((x1-x2)*(x1-x2)) + ((y1-y2)*(y1-y2))) ;
		                        		Log.d("BallTrack", "x1= "+x1+" y1="+y1+" x2="+x2+" y2="+y2+" cnt1="+trackCount1+" cnt2="+trackCount2);
		                        		Log.d("BallTrack", "dist= "+patchDist+" i,j="+i+" "+k+" search radius="+ballSearchRadius+" qualified1="+
					                        			filter_patch[1][i] +" qualified2="+filter_patch[1][i]);
	                        			if((patchDist < curDist)&&(patchDist<=ballSearchRadius)&&(filter_patch[1][i])&&(filter_patch[2][k])){
	                        				dist[i] = patchDist;
	                        				dist_diffs[i][0] = x1-x2; dist_diffs[i][1] = y1-y2;
	                        				interim_ball_coords[0][i][0] = x1; interim_ball_coords[1][i][0] = x2;
	                        				interim_ball_coords[0][i][1] = y1; interim_ball_coords[1][i][1] = y2;
	                        				curDist = patchDist;
	                        			}
	                        		}
                        		// Keeps the match with the largest distance, so the pair that
                        		// moved furthest becomes the ball. A match at distance 0 never
                        		// wins, because maxDist starts at 0. Example: matches of 10 and 80
                        		// pixels pick the 80-pixel pair and its offset.
                        		if(dist[i] > maxDist){
                              		maxDist = dist[i];
                              		diffx = dist_diffs[i][0];
                              		diffy = dist_diffs[i][1];
                              		firstBallXCoord= interim_ball_coords[0][i][0];
                              		firstBallYCoord= interim_ball_coords[0][i][1];
	                        		secondBallXCoord= interim_ball_coords[1][i][0];
	                        		secondBallYCoord= interim_ball_coords[1][i][1];
                              		midPatch = i; 
                              		Log.d("BallTrack", "dx= "+diffx+" dy="+diffy+" maxDist="+maxDist);
                        		}
                        	}
                        	tracked=true;
                        
                        }
                        
                        // Counts every rendered frame, including ones that were not saved.
                        outputFrameCount++;
                    }
                }
            }
        }

        if (outputFrameCount > 5) outputFrameCount = 5;
        // Divides nanoseconds by the capped frame count and by 1000 to log microseconds per frame.
        long totalSec = totalTime / outputFrameCount / 1000;
        Log.d("BallTrack", "Saving " + outputFrameCount + " frames took " +
                totalSec + " us per frame");

    }
	/**
	 * Opens the video, selects its first video track and configures a decoder that renders into
	 * the FrameGrabber's surface at w by h, then runs decodeFrames. The finally block releases the
	 * grabber, the decoder and the extractor, then calls callback.refresh, whether decoding
	 * succeeded or failed.
	 */
	final void analyzeVideo() {
		try {
		
        MediaExtractor extractor = null;
        int width=w;
        int height=h;
        FrameGrabber frameGrab = null;
        MediaCodec decoder = null;
        
                
                try {
                	File inputFile = videoFile;
                    // The MediaExtractor error messages aren't very useful.  Check to see if the input
                    // file exists so we can throw a better one if it's not there.
                    if (!inputFile.canRead()) {
                        throw new FileNotFoundException("Unable to read " + inputFile);
                    }

                    extractor = new MediaExtractor();
                    extractor.setDataSource(inputFile.toString());
                    int trackIndex = findVideoTrack(extractor);
                    if (trackIndex < 0) {
                        throw new RuntimeException("No video track found in " + inputFile);
                    }
                    extractor.selectTrack(trackIndex);
                    MediaFormat format = extractor.getTrackFormat(trackIndex);
                    Log.d("BallTrack", "Video size is " + format.getInteger(MediaFormat.KEY_WIDTH) + "x" +
                            format.getInteger(MediaFormat.KEY_HEIGHT));

                    // Could use width/height from the MediaFormat to get full-size frames.
                    frameGrab = new FrameGrabber(width, height);
                    
                    // Create a MediaCodec decoder, and configure it with the MediaFormat from the
                    // extractor.  It's very important to use the format from the extractor because
                    // it contains a copy of the CSD-0/CSD-1 codec-specific data chunks.
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, frameGrab.getSurface(), null, 0);
                    
                    // start must follow configure and precede decodeFrames, which dequeues
                    // buffers.
                    decoder.start();
                    decodeFrames(extractor, trackIndex, decoder, frameGrab);
                } finally {
                    // Release everything we grabbed.
                    if (frameGrab != null) {
                        frameGrab.release();
                    }
                    if (decoder != null) {
                        decoder.stop();
                        decoder.release();
                    }
                    if (extractor != null) {
                        extractor.release();
                    }
                   callback.refresh();

                   
                }
		} catch (Throwable thrown) {
			// Any failure, checked or not, including one raised while releasing or in refresh,
			// reaches the caller as the original throwable.
			throw sneakyThrow(thrown);
		}
    }
	public void enter(){
		CodecTestRunner.runTest(this);
		Log.d("BallTrack","got in");
	}
	/**
	 * Horizontal speed in pixels per second: the x offset of the chosen pair divided by the
	 * microseconds between the first two saved frames. Example: diffx 50 over 33366 gives
	 * 1000000*50/33366 = 1498. Also overwrites dtframes, which getFrameInterval returns.
	 */
	public static int getSpeedX()
	{
		dtframes = difftime[1]-difftime[0];
		int sp  = 1000000*diffx/dtframes;
		if (sp<0) sp = -sp;
		return sp;
	}
	/**
	 * Same calculation on diffy; both getters drop the sign and return magnitudes.
	 */
	public static int getSpeedY()
	{
		dtframes = difftime[1]-difftime[0];
		int sp  = 1000000*diffy/dtframes;
		if (sp<0) sp = -sp;
		return sp;
	}
	public static int getFirstBallX()
	{
		return firstBallXCoord;
	}
	/**
	 * Restores the tracking parameters to their defaults, with nframes set to 2, but leaves the
	 * chosen coordinates, difftime, trackXY, the patch counts and the colour unchanged.
	 */
	public static void resetState(){
		fbx1=0;
		fby1=0;
		sbx2=0;
		sby2=0;
		diffx=0;
		diffy=0;
		dtframes=33000;
		rt = 0;
		dt=33000;
		nframes=2;
		startTime = 0;
		w=1280;
		h=720;
		sfctm=70;
		startloop = false;
	}
	public static int getFirstBallXValue()
	{
		return firstBallXCoord;
	}
	public static int getSecondBallX()
	{
		return secondBallXCoord;
	}
	public static int getFirstBallY()
	{
		return firstBallYCoord;
	}
	public static int getSecondBallY(){
		return secondBallYCoord;
	}
	/**
	 * Returns whichever value was set last: the gap between picked frames from decodeFrames, or
	 * the gap between the first two frames from a speed getter.
	 */
	public static int getFrameInterval()
	{
		return dtframes;
	}
	public static int getBallRadius()
	{
		return ballRadius;
	}
	/**
	 * Reads comma-separated R, G and B lists and a COUNT from the private preference file; up to 9
	 * entries are parsed and logged, but only the first becomes the ball colour.
	 */
	public  void loadColorPrefs() 
	{
		SharedPreferences pref = appContext.getSharedPreferences("myBowlerPrefFile", Context.MODE_PRIVATE);
		String mRED = pref.getString("RED","");
		String mGreen = pref.getString("GREEN","");
		String mBlue = pref.getString("BLUE","");
		// Each list needs at least COUNT tokens, since nextToken throws NoSuchElementException
		// when a list runs out, and each token must parse as an int.
		int len = pref.getInt("COUNT", 0);
		
		StringTokenizer redTokens = new StringTokenizer(mRED,",");
		StringTokenizer greenTokens = new StringTokenizer(mGreen,",");
		StringTokenizer blueTokens = new StringTokenizer(mBlue,",");
	    int[] reds=new int[10];
	    int[] greens=new int[10];
	    int[] blues=new int[10];
	    len=(len>9)?9:len;
	    for(int i=0;i<len;i++)
	    {
	    	reds[i]=Integer.parseInt(redTokens.nextToken());
	    	greens[i]=Integer.parseInt(greenTokens.nextToken());
	    	blues[i]=Integer.parseInt(blueTokens.nextToken());
	    	Log.d("BallTrack", "R="+reds[i]+" G="+greens[i]+" Blue="+blues[i]);
	    }
	     // With COUNT 0 nothing is parsed, and the colour becomes 0,0,0 from the zero-filled
	     // arrays.
	     ballRGBcolor[0] = reds[0]; ballRGBcolor[1] = greens[0]; ballRGBcolor[2] = blues[0];
	     Log.d("BallTrack","Ball color");
	     Log.d("BallTrack", "R="+ballRGBcolor[0]+" G="+ballRGBcolor[1]+" Blue="+ballRGBcolor[2]);
	     return;
}
	/**
	 * Index of the image-1 patch chosen by decodeFrames; it keeps its previous value when no pair
	 * matches.
	 */
	static int midPatch=1;

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
