/*
 * Runs an accelerometer spectrum analyser inside a two-page ViewPager: the first page samples the
 * sensor, transforms each enabled axis and plots the magnitude per frequency, and the second edits
 * the sampling settings. One sensor listener stores the latest X, Y and Z readings in adapter
 * fields. A Handler-driven Runnable copies those readings into fixed-size arrays at the chosen
 * rate until the buffer is full, then runs FFT on each axis, redraws the chart and may write a CSV
 * file. Settings live in the SETTING preferences, and saving them schedules a relaunch and exits
 * the process. Banner and interstitial ads are loaded in onCreate.
 */
package com.selrarex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.folus.lib_debuger.Debuger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
    private ViewPager myPager;
    private TitlePageIndicator titleIndicator;
    private MyPagerAdapter myAdapter;
    /**
     * Page count returned by the adapter; position 0 is the control page and 1 the settings page,
     * matching the two entries of the adapter's title array.
     */
    private static int NUM_VIEWS = 2;
    private AdView adView;
    /**
     * Loaded once in onCreate and shown each time a sampling run finishes its analysis.
     */
    private InterstitialAd interstitial;
    /**
     * Tagged with the app name; the adapter uses it for log lines and for error toasts when saving
     * the CSV.
     */
    private Debuger debug;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Controller
        myPager = (ViewPager) findViewById(R.id.VP_Main);
        // The adapter must exist before onResume runs, because onResume reaches into it for the
        // sensor manager, the listener and the sensor list.
        myAdapter = new MyPagerAdapter();
        myPager.setAdapter(myAdapter);
        titleIndicator = (TitlePageIndicator) findViewById(R.id.VP_Title);
        titleIndicator.setViewPager(myPager);

        //set debuger
        debug = new Debuger(getResources().getString(R.string.app_name));
	
        //set ad size
        if(isTablet(this)) {
    		// Large and extra-large screens get the wider full banner; every other size gets the
    		// standard banner.
    		adView = new AdView(this);
    	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    	    adView.setAdSize(AdSize.FULL_BANNER);
    	    
        } else {
    		adView = new AdView(this);
    	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    	    adView.setAdSize(AdSize.BANNER);
        }
        // add ad to each app page
        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout); 
        // The banner is appended to the adLayout container, and loading starts right after it is
        // attached.
        layout.addView(adView);
		adView.loadAd( new AdRequest.Builder().build() );
		
		// Loaded ahead of time so it can be shown as soon as the first sampling run completes.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest.Builder().build());
	}

    @Override
    public void onDestroy() {
        //Ad ending Fx
        adView.destroy();
        super.onDestroy();
        // After the normal teardown the whole process is ended, so no posted handler callback or
        // sensor delivery outlives the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPause() {
        //Ad stopping Fx
        adView.pause();
        // Stopping deliveries leaves value_X, value_Y and value_Z frozen at their last readings
        // until onResume registers the listener again.
        myAdapter.m_sm.unregisterListener(myAdapter.sensorListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Ad restarting Fx
        adView.resume();
        // Uses the first accelerometer in the list; this call and the one in instantiateItem both
        // rely on that list being non-empty.
        myAdapter.m_sm.registerListener(myAdapter.sensorListener, myAdapter.accSensor.get(0), SensorManager.SENSOR_DELAY_FASTEST);
    }


    //***********
    //user fxs
    //***********

    public class FFT {
        /**
         * Largest supported exponent: 15 allows up to 32768 points, and the settings page checks
         * Length against this same constant.
         */
        private static final int LOG2_MAXFFTSIZE = 15;
        private static final int MAXFFTSIZE = 1 << LOG2_MAXFFTSIZE;
        private static final double TWOPI = 6.28318530717958647692;
        private int bits; // Log2 of the FFT size.
        /**
         * Sized for the largest transform so any accepted size fits; only the first 1 << bits
         * entries are filled.
         */
        private int bitreverse[] = new int[MAXFFTSIZE]; // 位元順序表。

        /**
         * Makes an FFT object for a specified log2 of the size.
         * @param bits 2的次方。
         */
        public FFT(int bits) {
            int i, j, k, n;

            this.bits = bits;

            // Sizes above 2^15 would overrun bitreverse, so the constructor ends the whole process
            // instead of throwing.
            if (bits > LOG2_MAXFFTSIZE) {
                System.out.println(bits + " is too big");
                System.exit(1);
            }

            n = 1 << bits;

            // Reverses the low bits of each index: each pass doubles k and adds bit j of i, so bit
            // 0 of i ends up as the top bit. With bits = 3, i = 1 (001) gives k = 1, 2, 4, so
            // bitreverse[1] = 4, and i = 6 (110) gives 3.
            for (i=n-1;i>=0;i--) {
                for (k=0,j=0;j<bits;j++) {
                    k += k;
                    if ((1 << j & i)!=0)
                        k++;
                }
                bitreverse[i]=k;
            }
        }

        /**
         * Does an FFT.
         * @param xr 實部。
         * @param xi 虛部。
         * @param invFlag if invFlag is true, the sine term is negated and no scaling is applied.
         */
        public void doFFT(double xr[], double xi[], boolean invFlag) {
            int k, n, i, l, md;
            int n2;
            double c, ti, tr, s, ang;

            // Transforms the first n entries of xr and xi in place, so both arrays need at least 1
            // << bits elements.
            n = 1 << bits;
            
            n2 = n / 2;
            // level loop
            for (l=0;l<bits;l++) {
                // group loop
                for (k=0;k<n;k+=n2) {
                    //butterfly loop
                    for (i=0;i<n2;i++) {
                        // The inner loop also advances k by n2, so together with the outer step
                        // each group spans 2*n2 entries, and k / n2 equals twice the group number
                        // for every butterfly in it. One twiddle angle therefore serves the whole
                        // group. On the first level there is one group with md = 0, so the
                        // butterfly is a plain sum and difference.
                        md = bitreverse[k / n2]; //lookup W multiplier
                        ang = TWOPI * md / n;
                        c = Math.cos(ang);
                        s = Math.sin(ang); //s = sin
                        if (invFlag)
                            s = -s; // s = -sin
                        // Rotates the upper element by the angle, then replaces the pair with sum
                        // and difference; xr[k] and xi[k] are updated last because the new upper
                        // value needs their old values.
                        tr= xr[k+n2]*c + xi[k+n2]*s;
                        ti= xi[k+n2]*c - xr[k+n2]*s;
                        xr[k+n2]=xr[k]-tr;
                        xi[k+n2]=xi[k]-ti;
                        xr[k]+=tr;
                        xi[k]+=ti;
                        k++;
                    }
                }
                // Each level halves the butterfly span: for n = 8 the spans go 4, 2, 1.
                n2/=2;
            }
            
            // bit reverse
            for (k=0;k<n;k++) {
                // Swapping only when i > k moves each pair once; swapping on both visits would put
                // the pair back where it was.
                i = bitreverse[k];
                if (i > k) {
                    double temp;
                    temp = xr[k];
                    xr[k] = xr[i];
                    xr[i] = temp;
                    temp = xi[k];
                    xi[k] = xi[i];
                    xi[i] = temp;
                }
            }
            
            // scale and return
            if (!invFlag) {
                // For bits = 10 every output is multiplied by 1/1024.
                double f = 1.0d/ n;        // yes, we want a double here
                for (i=0; i<n; i++){
                    xr[i] *= f;
                    xi[i] *= f;
                }
            }
        }
    }//class FFT

    //sub fx for ViewPager
    private class MyPagerAdapter extends PagerAdapter {
        // variable prepare for FFT
    	final SensorManager m_sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        /**
         * Lists every accelerometer; only the first entry is ever registered.
         */
        List<Sensor> accSensor = m_sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
        /**
         * Overwritten by each sensor event and sampled by updateTimer at its own pace, so a value
         * repeats if the timer ticks faster than events arrive.
         */
        float value_X,value_Y,value_Z;
        SharedPreferences setting = MainActivity.this.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    	String[] title = new String[]{MainActivity.this.getString(R.string.pageTitleMain),
    			MainActivity.this.getString(R.string.pageTitleSet)};
        /**
         * Kept as text and parsed at each use; the settings page stores only text that parses as a
         * float above zero.
         */
        String sRate = setting.getString("Sampling rate",MainActivity.this.getString(R.string.default_rate));
        /**
         * Length stores an exponent: the default 10 gives 2^10 = 1024 samples per axis.
         */
        int totalPoint = (int)Math.pow(2.0, setting.getInt("Length", 10));
        boolean isX = setting.getBoolean("xAxis", true);
        boolean isY = setting.getBoolean("yAxis", true);
        boolean isZ = setting.getBoolean("zAxis", true);
        boolean isLog = setting.getBoolean("isLog", false);
        String logPath = setting.getString("logPath", MainActivity.this.getResources().getString(R.string.app_name));
        Handler handler = new Handler();
        /**
         * Next slot to fill; the Start button resets it to 0, and updateTimer compares it with
         * totalPoint to end sampling.
         */
        int pointCount = 0;
        /**
         * Sized once from totalPoint when the adapter is built; the imaginary parts are set to
         * zero as each sample is stored.
         */
        double[] x_r = new double[totalPoint], x_i = new double[totalPoint],
        		y_r = new double[totalPoint], y_i = new double[totalPoint],
        		z_r = new double[totalPoint], z_i = new double[totalPoint];
        // variable prepare for View
        private XYPlot myChart = null;
        /**
         * Replaced by new series after each run, so the CSV writer reads the series of the latest
         * run.
         */
        private SimpleXYSeries myData_X = new SimpleXYSeries("X");
        private SimpleXYSeries myData_Y = new SimpleXYSeries("Y");
        private SimpleXYSeries myData_Z = new SimpleXYSeries("Z");
        /**
         * The one accelerometer listener of both pages; the activity unregisters it on pause and
         * registers it again on resume.
         */
        final SensorEventListener sensorListener = new SensorEventListener(){
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy){}
			@Override
			public void onSensorChanged(SensorEvent event){
				// Indices 0, 1 and 2 of an accelerometer event hold the X, Y and Z accelerations.
				value_X = event.values[0];
				value_Y = event.values[1];
				value_Z = event.values[2];
				}
		};
        
        @Override
        public int getCount() {
            return NUM_VIEWS;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return title[position];
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
            // Builds page 0 or 1 on demand; each page is inflated without a parent and inserted at
            // index 0 of the pager.
            int resId = 0;
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            View view = null;
            switch (position) {
                case 0:
                    resId = R.layout.activity_control;
                    view = inflater.inflate(resId, null);
                    final Button BTN_Start = (Button)view.findViewById(R.id.BTN_Start);
            		final ProgressBar pBar = (ProgressBar)view.findViewById(R.id.pBar_Detect);
            		myChart = (XYPlot) view.findViewById(R.id.mySimpleXYPlot);
            		myChart.setRangeBoundaries(0, 2000, BoundaryMode.AUTO);
            		// The x range reaches half the sample count, matching the number of bins that
            		// are plotted.
            		myChart.setDomainBoundaries(0, totalPoint >>1, BoundaryMode.AUTO);
            		myChart.setDomainStepValue(6);
            		myChart.setTicksPerRangeLabel(3);
            		myChart.setDomainLabel("Frequency (Hz)");
            		myChart.setRangeLabel("Amplitude");
            		myChart.getRangeLabelWidget().pack();
            		myChart.getLegendWidget().setVisible(true);
            		myChart.getGraphWidget().setMarginTop(15);
            		myChart.getGraphWidget().setMarginBottom(15);
            		BTN_Start.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {			
							// Resets the sample index and disables the button until updateTimer
							// re-enables it at the end of the run.
							pointCount = 0;
							pBar.setMax(totalPoint);
							pBar.setProgress(0);
							BTN_Start.setClickable(false);
			            	
			            	//starting timer
			            	handler.removeCallbacks(updateTimer);
			            	// Removing any pending tick first keeps a single sampling chain
			            	// running.
			            	handler.post(updateTimer);
						}
            		});
                    break;
                case 1:
                    resId = R.layout.activity_setting;
                    view = inflater.inflate(resId, null);
                    
                    
                    final Button BTN_Set = (Button)view.findViewById(R.id.BTN_Set);
                    
                    final EditText ET_Rate = (EditText)view.findViewById(R.id.ET_Rate);
                    final EditText ET_Length = (EditText)view.findViewById(R.id.ET_Length);
                    final CheckBox cBox_X = (CheckBox)view.findViewById(R.id.cBox_X);
                    final CheckBox cBox_Y = (CheckBox)view.findViewById(R.id.cBox_Y);
                    final CheckBox cBox_Z = (CheckBox)view.findViewById(R.id.cBox_Z);
                    final CheckBox cBox_Log = (CheckBox)view.findViewById(R.id.cBox_Log);
                    final EditText ET_Path = (EditText)view.findViewById(R.id.ET_Path);
                    ET_Rate.setText(sRate);
                    // Shows the stored exponent back: log2 of 1024 gives 10.
                    ET_Length.setText(String.valueOf((int)(Math.log(totalPoint) / Math.log(2.0))));
                    cBox_X.setChecked(isX);
                    cBox_Y.setChecked(isY);
                    cBox_Z.setChecked(isZ);
                    cBox_Log.setChecked(isLog);
                    ET_Path.setText(logPath);
                    debug.toLog(String.valueOf(totalPoint));
                    BTN_Set.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            // The rate must be a number above zero and the length a whole exponent
                            // that the FFT takes; otherwise nothing is stored.
                            boolean valid;
                            try {
                                // Float.valueOf and parseInt throw NumberFormatException on empty
                                // or non-numeric text, and the catch turns that into a rejection;
                                // a decimal length such as 2.5 fails parseInt.
                                valid = Float.valueOf(ET_Rate.getText().toString()) > 0
                                        && Integer.parseInt(ET_Length.getText().toString()) <= FFT.LOG2_MAXFFTSIZE;
                            } catch (NumberFormatException e) {
                                valid = false;
                            }
                            if (!valid) {
                                Toast_Display("Rate must be above 0 and Length a whole number up to " + FFT.LOG2_MAXFFTSIZE);
                                return;
                            }
                            // Each setting is written and committed on its own.
                            setting.edit().putString("Sampling rate", ET_Rate.getText().toString()).commit();
                            setting.edit().putInt("Length", Integer.parseInt(ET_Length.getText().toString())).commit();
                            setting.edit().putBoolean("xAxis", cBox_X.isChecked()).commit();
                            setting.edit().putBoolean("yAxis", cBox_Y.isChecked()).commit();
                            setting.edit().putBoolean("zAxis", cBox_Z.isChecked()).commit();
                            setting.edit().putBoolean("isLog", cBox_Log.isChecked()).commit();
                            setting.edit().putString("logPath", ET_Path.getText().toString()).commit();              	

                            // The arrays are not resized here; the relaunch below rebuilds the
                            // adapter with the new length.
                            sRate = setting.getString("Sampling rate",MainActivity.this.getString(R.string.default_rate));
                            totalPoint = (int)Math.pow(2.0, setting.getInt("Length", 5));
                            isX = setting.getBoolean("xAxis", true);
                            isY = setting.getBoolean("yAxis", true);
                            isZ = setting.getBoolean("zAxis", true);
                            isLog = setting.getBoolean("isLog", false);
                            logPath = setting.getString("logPath", MainActivity.this.getResources().getString(R.string.app_name));
                            Toast_Display("Parameter setted");
                            
                            //Self restart
                            Intent	launchIntent = new Intent(v.getContext(),MainActivity.class);
        					// Schedules a launch of this activity 2 ms ahead with an RTC alarm,
        					// then exits the process, so the new instance reads every field fresh
        					// from the preferences.
        					PendingIntent	intent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 0, 
        							launchIntent,0);
        					AlarmManager	manager	= (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        					manager.set( AlarmManager.RTC, System.currentTimeMillis() + 2, intent);
        					System.exit(2);
                        }
                    });
                    break;
            }
            ((ViewPager) collection).addView(view, 0);
          	//getting accelerometer value (via listener); registering the same listener again adds none
			m_sm.registerListener( sensorListener,accSensor.get(0), SensorManager.SENSOR_DELAY_FASTEST );
			
            return view;
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own inflated view, so an identity comparison matches them.
            return view == ((View) object);
        }
        
        @Override
        public void finishUpdate(View container) {}
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}
        
        @Override
        public Parcelable saveState() {
            // No pager state is saved, so pages are rebuilt from the preference-backed fields.
            return null;
        }
        
        @Override
        public void startUpdate(View container) {}
        
        private Runnable updateTimer = new Runnable(){
    		@Override
    		public void run(){  		
    			// Looked up on the activity at each tick, because this Runnable is created with
    			// the adapter before any page is inflated.
    			final Button BTN_Start = (Button)findViewById(R.id.BTN_Start);
    			final ProgressBar pBar = (ProgressBar)findViewById(R.id.pBar_Detect);
    			
    			// Each tick stores one sample per axis and schedules the next tick. Once
    			// totalPoint samples are held, the else branch runs the analysis and does not
    			// reschedule, which ends the chain.
    			if(pointCount < totalPoint){
    				x_r[pointCount] = value_X;
    				x_i[pointCount] = 0;
    				y_r[pointCount] = value_Y;
    				y_i[pointCount] = 0;
    				z_r[pointCount] = value_Z;
    				z_i[pointCount] = 0;
    				pointCount ++;
    				
    				// The bar moves in steps of 128 samples: with 1024 points it updates at 128,
    				// 256 and so on up to 1024, each time from a short-lived low-priority thread.
    				if(pointCount % 128 == 0){
    					new Thread(new Runnable(){
    						@Override
    						public void run() {
        						android.os.Process.setThreadPriority(18);
    							pBar.setProgress(pointCount);
    						}
    					}).start();
    				}
    				
    				 // The delay is 1000 ms divided by the rate, cut to whole ms: "100" gives 10 ms,
    				 // "12.5" gives 80 ms and any rate above 1000 gives 0.
    				 handler.postDelayed(this, (long) (1000 / Float.valueOf(sRate)));
    			}
    			else{					
    				// The exponent comes from totalPoint, so 1024 gives 10 and the transform
    				// covers the whole buffer.
    				FFT myFFT = new FFT((int) (Math.log(totalPoint) / Math.log(2.0)));
    				// Old series are removed first, so the chart shows only the enabled axes of
    				// this run.
    				myChart.removeSeries(myData_X);
                    myChart.removeSeries(myData_Y);
                    myChart.removeSeries(myData_Z);
    				if(isX){
	    				// With true the sine is negated and no 1/n scale is applied, so magnitudes
	    				// grow with the sample count; a constant 9.8 over 1024 samples gives
	    				// 10035.2 at bin 0. x_r and x_i are overwritten in place.
	    				myFFT.doFFT(x_r, x_i,true);
	    				myChart.removeSeries(myData_Y);
	    				myData_X = new SimpleXYSeries("X");
	    				for(int i=0;i< (totalPoint >>1) ;i++){
	    					// The x value reduces to i * rate / totalPoint: at rate 100 and 1024
	    					// points the bins are about 0.098 Hz apart, and the last plotted bin,
	    					// 511, sits near 49.9 Hz.
	    					myData_X.addLast(i *  (1/(totalPoint * (1/Float.valueOf(sRate)))) , 
	    							Math.sqrt(x_r[i] * x_r[i] + x_i[i] * x_i[i]));
	    				}
	    				
	    				// Red is used for X, green for Y and blue for Z, both for the line and for
	    				// the points.
	    				myChart.addSeries(myData_X, 
                            new LineAndPointFormatter(Color.rgb(255, 0, 0), Color.RED,
                            		Color.RED, null));
    				}
    				
    				if(isY){
        				myFFT.doFFT(y_r, y_i,true);
        				myData_Y = new SimpleXYSeries("Y");
        				for(int i=0;i< (totalPoint>>1) ;i++){
        					myData_Y.addLast(i *  (1/(totalPoint * (1/Float.valueOf(sRate)))) , 
        							Math.sqrt(y_r[i] * y_r[i] + y_i[i] * y_i[i]));
        				}
        				myChart.addSeries(myData_Y, 
                                new LineAndPointFormatter(Color.rgb(0, 255, 0), Color.GREEN,
                                		Color.GREEN, null));
    				}
    				
    				if(isZ){
        				myFFT.doFFT(z_r, z_i,true);
        				myData_Z = new SimpleXYSeries("Z");
        				for(int i=0;i< (totalPoint>>1) ;i++){
        					myData_Z.addLast(i *  (1/(totalPoint * (1/Float.valueOf(sRate)))) , 
        							Math.sqrt(z_r[i] * z_r[i] + z_i[i] * z_i[i]));
        				}
        				myChart.addSeries(myData_Z, 
                                new LineAndPointFormatter(Color.rgb(0, 0, 255), Color.BLUE,
                                		Color.BLUE, null));
    				}
    				
    				myChart.redraw();
    				// Start becomes usable again once this run's spectrum has been drawn.
    				BTN_Start.setClickable(true);
    				
    				//interstitial ad
    				interstitial.show();
    				
    				// The log reads the series just built, so it always reflects the run that was
    				// plotted.
    				if(isLog){
    		    		//making directory
    					if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
    				        // The file is named after the local date and time to the second;
    				        // FileWriter with false truncates, so a second run within the same
    				        // second overwrites the file.
    				        File reportFile = new File(Environment.getExternalStorageDirectory(),
    				        		logPath + "/" + new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date()) + ".csv");
    				        debug.toLog(logPath + "/" + new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date()) + ".csv");
    				        try{
    			        		// reportFile does not exist yet, so it is not a directory and this
    			        		// creates the logPath folder under the storage root; mkdir makes
    			        		// only that last level and returns false if it already exists.
    			        		if(!reportFile.isDirectory())
    			        			(new File(Environment.getExternalStorageDirectory().getPath() + "/" + logPath)).mkdir();
    			        		
    							BufferedWriter bW = new BufferedWriter(new FileWriter(reportFile,false));
    							try {
    								bW.write("frequency(hz),axis_x,axis_y,axis_z\r\n");
      								// Each row takes its frequency from the bin index, as the plot does, and its
      								// amplitudes from the same index of each enabled axis's series; a disabled
      								// axis leaves its cell empty.
      								for(int index=0; index< (totalPoint >>1);index++)
      									bW.write( index *  (1/(totalPoint * (1/Float.valueOf(sRate)))) + "," + (isX ? myData_X.getY(index) : "") 
      											+ ","  + (isY ? myData_Y.getY(index) : "") + ","  + (isZ ? myData_Z.getY(index) : "") +",\r\n");
      								bW.flush();
    							} finally {
      								// Closing in finally releases the file even when a write
      								// throws; the IOException then reaches the outer catch.
      								bW.close();
    							}
							} catch (IOException e) {
								e.printStackTrace();
								debug.Toast_Display( getApplicationContext(), "Log not saved!");
							}
    				    } else {
    				    	// Nothing is written when external storage is not mounted; the user
    				    	// only sees this toast.
    				    	debug.Toast_Display( getApplicationContext(), "External storage not ready!");
    				    }
    				}
    			}
    		}
    	};
        
    }//class MyPagerAdapter
    
    //***********
    //system fxs
    //***********

    // for pop up TOAST
    public void Toast_Display(String toast_text){
    	// Show TOAST
    	Toast.makeText( this, toast_text, Toast.LENGTH_SHORT).show();	
    }
    // for delay 
    public void Delay_ms( long millis ){
    	 
        try {
            // Blocks the calling thread; an interruption is only printed, so the method can return
            // early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }	
    public static boolean isTablet(Context context) {
        // The masked size value is compared with SCREENLAYOUT_SIZE_LARGE, so large and extra-large
        // screens return true and small and normal screens return false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
