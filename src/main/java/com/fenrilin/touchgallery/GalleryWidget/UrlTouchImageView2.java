/*
 * Shows an image downloaded from a URL inside a TouchImageView2, with a horizontal progress bar
 * that fills as bytes arrive. The constructors run init, which stacks a hidden image view and a 0
 * to 100 progress bar in this layout, and setUrl then starts an ImageLoadTask. The task downloads
 * and decodes on a worker thread and turns read progress into percentages for the bar on the UI
 * thread. When it finishes it shows the image view and hides the bar, using a fallback drawable if
 * decoding produced nothing.
 */
package com.fenrilin.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tr.brirovex.istanbul.p2m_mobil.R;

public class UrlTouchImageView2 extends RelativeLayout{
		
	    /**
	     * Created in init and hidden until a load finishes, though getImageView returns it before
	     * that.
	     */
	    protected TouchImageView2 mImageView;
	    protected ProgressBar mProgressBar;
	    protected Context mContext;
	    
	public UrlTouchImageView2(Context ctx){
	        super(ctx);
	        mContext=ctx;
	        init();
	    }

	public UrlTouchImageView2(Context ctx, AttributeSet attrs){
	        super(ctx,attrs);
	        mContext=ctx;
	        init();
	    }

	public TouchImageView2 getImageView() {return mImageView;}

	/**
	 * Both children match the parent's width, and the progress bar is added after the image view,
	 * so it draws on top while both are visible.
	 */
	protected void init(){
        mImageView=new TouchImageView2(mContext);
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    mImageView.setLayoutParams(params);
	    this.addView(mImageView);
	    // Hidden at first so only the progress bar shows during the download.
	    mImageView.setVisibility(GONE);
	    
	        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
	        RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        params2.addRule(RelativeLayout.CENTER_VERTICAL);
	        // setMargins takes pixels, not dp, so these 30-pixel side gaps look narrower on dense
	        // screens.
	        params2.setMargins(30, 0, 30, 0);
	        mProgressBar.setLayoutParams(params2);

	        // Determinate mode with a max of 100 matches the percentages published by
	        // ImageLoadTask.
	        mProgressBar.setIndeterminate(false);
	        mProgressBar.setMax(100);
	        this.addView(mProgressBar);

	        
	    }

	/**
	 * Each call starts its own task, and if several are running, the last one to finish sets the
	 * image.
	 */
	public void setUrl(String url){
        new ImageLoadTask().execute(url);
	    }

	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap>{

				@Override
	        protected Bitmap doInBackground(String... strings) {
	            Bitmap bm = null;
	            try {
	                URLConnection conn = new URL(strings[0]).openConnection();
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                // getContentLength returns -1 when the server sends no length, and that value
	                // is passed to the wrapper as the total.
	                int totalLen=conn.getContentLength();
	                InputStreamWrapper bis = new InputStreamWrapper(is, 8192,totalLen);
	                bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener(){
                        @Override
	                    public void onProgress(float progressValue, long bytesLoaded, long bytesTotal) {
	                        // Multiplies progressValue by 100 and truncates to int, so 0.427 gives
	                        // 42; publishProgress passes it to onProgressUpdate on the UI thread.
	                        publishProgress((int) (progressValue * 100));
	                    }});
	                bm = BitmapFactory.decodeStream(bis);
	                bis.close();
	                is.close();

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return bm;
	        }

                @Override
	        protected void onPostExecute(Bitmap bitmap){
	                // A null result covers both a failed download and a stream that BitmapFactory
	                // could not decode.
	                if(bitmap==null){
	                	// CENTER shows the fallback drawable at its own size, unscaled, in the
	                	// middle of the view.
	                	mImageView.setScaleType(ImageView.ScaleType.CENTER);
	        	        mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
	                }else{
	                    // MATRIX scaling draws the loaded bitmap through the view's image matrix.
	                    mImageView.setScaleType(ImageView.ScaleType.MATRIX);
	                mImageView.setImageBitmap(bitmap);
	                }
	                mImageView.setVisibility(VISIBLE);
	                mProgressBar.setVisibility(GONE);
	            }

                @Override
	        protected void onProgressUpdate(Integer... values) {
                    // values[0] is the truncated percentage published from doInBackground.
                    mProgressBar.setProgress(values[0]);
	            }

	    }

	}
