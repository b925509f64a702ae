/*
 * Robolectric tests that drive MainActivity through a simulated accelerometer and the paused main
 * looper, checking sensor registration across pause and resume, the two-page pager and banner,
 * per-axis spectra, CSV logging, settings validation with a scheduled relaunch, and the FFT
 * routine. The setup method adds an accelerometer before each test, and tests write the shared
 * "SETTING" preferences before launching so the activity reads them when it is created. launch
 * builds and idles an activity, measure clicks Start and feeds one synthetic sample per timer
 * tick, and series and peak read the plotted curves back for the assertions.
 */
package com.selrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context, reassigned before each test; used for the sensor service and the
     * preferences.
     */
    private Context context;

    @Before
    public void addAccelerometer() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's sensor manager starts with no sensors, so without this the activity's
        // lookup of the default accelerometer would find none.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * The same preference file the activity reads, so values committed here before launch appear
     * as its settings.
     */
    private SharedPreferences setting() {
        return context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    }

    private static MainActivity launch(Intent intent) {
        // setup() runs create, start and resume; the idle then runs any tasks posted to the main
        // looper during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainActivity launch() {
        return launch(null);
    }

    /** Clicks Start and feeds one sine per axis, at the given FFT bins, one sample per timer tick. */
    private static void measure(MainActivity activity, int points, double rate, int... bins) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Button start = activity.findViewById(R.id.BTN_Start);
        start.performClick();
        assertFalse(start.isClickable());
        // Runs from 0 through points inclusive, so points + 1 samples are sent.
        for (int n = 0; n <= points; n++) {
            float[] values = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                // Sample n is sin(2π·bin·n/points), which completes exactly bin cycles over points
                // samples; with points 1024 and bin 100 the energy lands in bin 100.
                values[axis] = (float) Math.sin(2 * Math.PI * bins[axis] * n / points);
            }
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).setTimestamp(n).build());
            // The first sample arrives without moving the clock; each later one advances it by one
            // sampling period, e.g. 1000 / 100 = 10 ms, or 1000 / 12.5 = 80 ms, letting the
            // activity's timer take exactly one reading per sample.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(n == 0 ? 0 : (long) (1000 / rate)));
        }
        // Start is disabled while sampling and clickable again afterwards, so this proves the run
        // finished inside the loop.
        assertTrue(start.isClickable());
    }

    private static Map<String, XYSeries> series(MainActivity activity) {
        Map<String, XYSeries> byTitle = new HashMap<>();
        for (XYSeries s : ((XYPlot) activity.findViewById(R.id.mySimpleXYPlot)).getSeriesSet()) {
            // Keys curves by title; put returns a previous curve if two share a title, which fails
            // the assertion.
            assertNull("one curve per axis", byTitle.put(s.getTitle(), s));
        }
        return byTitle;
    }

    /**
     * Returns the index of the largest y value; the strict comparison keeps the earliest index on
     * ties.
     */
    private static int peak(XYSeries s) {
        int best = 0;
        for (int i = 1; i < s.size(); i++) {
            if (s.getY(i).doubleValue() > s.getY(best).doubleValue()) best = i;
        }
        return best;
    }

    @Test
    public void launchShowsTwoTitledPagesAndTheBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Exactly one listener after resume, none after pause and one again after resume, so the
        // activity registers and unregisters with the lifecycle.
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        controller.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        ViewPager pager = activity.findViewById(R.id.VP_Main);
        TitlePageIndicator indicator = activity.findViewById(R.id.VP_Title);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.pageTitleMain), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.pageTitleSet), pager.getAdapter().getPageTitle(1));
        // Selecting page 1 through the indicator must also move the pager.
        indicator.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void measurementPlotsTheSpectrumOfEachAxis() throws InterruptedException {
        MainActivity activity = launch();
        for (int run = 0; run < 2; run++) {
            // Two runs on one activity check that a second measurement replaces the curves, since
            // series() would fail on a repeated title and the count must stay 3.
            measure(activity, 1024, 100, 100, 200, 300);
            Map<String, XYSeries> series = series(activity);
            assertEquals(3, series.size());
            String[] titles = {"X", "Y", "Z"};
            for (int axis = 0; axis < 3; axis++) {
                XYSeries s = series.get(titles[axis]);
                // 1024 samples give 512 plotted bins, half the transform length.
                assertEquals(512, s.size());
                assertEquals(100 * (axis + 1), peak(s));
                // Bin k maps to k·rate/points Hz; for the Y axis, 200·100/1024 ≈ 19.531 Hz.
                assertEquals(100 * (axis + 1) * 100 / 1024.0, s.getX(peak(s)).doubleValue(), 1e-3);
            }
        }
        ProgressBar progress = activity.findViewById(R.id.pBar_Detect);
        assertEquals(1024, progress.getMax());
        // The bar is polled for at most 200 × 10 ms of real time before its final value is
        // checked.
        for (int wait = 0; wait < 200 && progress.getProgress() < 1024; wait++) Thread.sleep(10);
        assertEquals(1024, progress.getProgress());
    }

    @Test
    public void anAxisSwitchedOffGivesNoSeriesAndAnEmptyLogColumn() throws Exception {
        // The test feeds 128 samples with Length 7 and expects 64 bins, and turns the X axis off
        // with logging on.
        setting().edit().putInt("Length", 7).putBoolean("xAxis", false).putBoolean("isLog", true)
                .putString("logPath", "acclog").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch();
        measure(activity, 128, 100, 10, 20, 30);
        Map<String, XYSeries> series = series(activity);
        assertEquals(2, series.size());
        XYSeries y = series.get("Y"), z = series.get("Z");
        // The first entry of the log directory is read.
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "acclog").listFiles()[0].toPath());
        // One header line plus one row per bin.
        assertEquals(1 + 64, lines.size());
        // With X off its column is left empty, giving two adjacent commas after the frequency;
        // each row also ends with a comma.
        assertEquals(y.getX(20) + ",," + y.getY(20) + "," + z.getY(20) + ",", lines.get(1 + 20));
    }

    @Test
    public void settingsShowStoreAndRelaunchWithTheNewValues() {
        setting().edit().putString("Sampling rate", "50").putInt("Length", 8).putBoolean("xAxis", false)
                .putBoolean("isLog", true).putString("logPath", "acc").commit();
        MainActivity activity = launch();
        EditText rate = activity.findViewById(R.id.ET_Rate);
        EditText length = activity.findViewById(R.id.ET_Length);
        EditText path = activity.findViewById(R.id.ET_Path);
        CheckBox x = activity.findViewById(R.id.cBox_X);
        CheckBox log = activity.findViewById(R.id.cBox_Log);
        assertEquals("50", rate.getText().toString());
        assertEquals("8", length.getText().toString());
        assertEquals("acc", path.getText().toString());
        assertFalse(x.isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cBox_Y)).isChecked());
        assertTrue(log.isChecked());

        path.setText("data");
        x.setChecked(true);
        log.setChecked(false);
        // Turns System.exit into a SecurityException so the test survives the process exit;
        // checkPermission permits everything else, including installing this manager.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            // Rate 0, an empty length and length 16 must each be rejected with the toast while the
            // stored rate 50 and length 8 stay unchanged.
            for (String[] rejected : new String[][] {{"0", "7"}, {"200", ""}, {"200", "16"}}) {
                rate.setText(rejected[0]);
                length.setText(rejected[1]);
                activity.findViewById(R.id.BTN_Set).performClick();
                assertEquals("Rate must be above 0 and Length a whole number up to 15", ShadowToast.getTextOfLatestToast());
                assertEquals("50", setting().getString("Sampling rate", null));
                assertEquals(8, setting().getInt("Length", 0));
            }
            rate.setText("12.5");
            length.setText("7");
            activity.findViewById(R.id.BTN_Set).performClick();
            // Reached only if Set returned without calling System.exit.
            fail("Set did not end the process");
        } catch (SecurityException expected) {
            // Accepted settings end the process with status 2.
            assertEquals("exit 2", expected.getMessage());
        } finally {
            // Removes the manager so later code can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals("Parameter setted", ShadowToast.getTextOfLatestToast());
        assertEquals("12.5", setting().getString("Sampling rate", null));
        assertEquals(7, setting().getInt("Length", 0));
        assertTrue(setting().getBoolean("xAxis", false));
        assertFalse(setting().getBoolean("isLog", true));
        assertEquals("data", setting().getString("logPath", null));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Before exiting, the activity schedules an alarm whose saved intent names MainActivity,
        // which acts as the restart.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        MainActivity restarted = launch(relaunch);
        assertEquals("7", ((EditText) restarted.findViewById(R.id.ET_Length)).getText().toString());
        // The relaunched activity uses the stored values: rate 12.5 gives 80 ms ticks, and 128
        // samples give 64 bins, so bin 20 sits at 20·12.5/128 ≈ 1.953 Hz.
        measure(restarted, 128, 12.5, 10, 20, 30);
        assertEquals(64, series(restarted).get("X").size());
        assertEquals(20 * 12.5 / 128.0, series(restarted).get("Y").getX(20).doubleValue(), 1e-3);
    }

    @Test
    public void loggedRunWritesOneCsvRowPerBin() throws Exception {
        setting().edit().putInt("Length", 7).putBoolean("isLog", true).putString("logPath", "acclog").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = launch();
        measure(activity, 128, 100, 10, 20, 30);
        File[] logs = new File(Environment.getExternalStorageDirectory(), "acclog").listFiles();
        // A single run writes exactly one file, with a .csv name.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".csv"));
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertEquals("frequency(hz),axis_x,axis_y,axis_z", lines.get(0));
        assertEquals(1 + 64, lines.size());
        XYSeries y = series(activity).get("Y");
        // Each row is frequency, X, Y and Z values of the same bin, each followed by a comma.
        assertEquals(y.getX(20) + "," + series(activity).get("X").getY(20) + "," + y.getY(20) + ","
                + series(activity).get("Z").getY(20) + ",", lines.get(1 + 20));
    }

    @Test
    public void loggedRunWithoutExternalStorageToastsAndWritesNothing() {
        setting().edit().putInt("Length", 7).putBoolean("isLog", true).putString("logPath", "acclog").commit();
        // With storage reported unmounted, a logged run must only toast and create no log
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity activity = launch();
        measure(activity, 128, 100, 10, 20, 30);
        assertEquals("External storage not ready!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "acclog").exists());
    }

    @Test
    public void fftMatchesTheTransformKnownByHand() {
        // FFT is an inner class, so it needs an activity instance; the activity is only built, not
        // set up, and FFT(2) is used with four-element arrays.
        MainActivity.FFT fft = Robolectric.buildActivity(MainActivity.class).get().new FFT(2);
        double[] re = {1, 2, 3, 4}, im = new double[4];
        fft.doFFT(re, im, true);
        // With true the outputs are unscaled sums: re[0] = 1+2+3+4 = 10.
        assertArrayEquals(new double[] {10, -2, -2, -2}, re, 1e-12);
        assertArrayEquals(new double[] {0, -2, 0, 2}, im, 1e-12);
        re = new double[] {1, 2, 3, 4};
        im = new double[4];
        fft.doFFT(re, im, false);
        // With false every output is divided by the length 4 (10/4 = 2.5) and the imaginary parts
        // have the opposite sign to the true case.
        assertArrayEquals(new double[] {2.5, -0.5, -0.5, -0.5}, re, 1e-12);
        assertArrayEquals(new double[] {0, 0.5, 0, -0.5}, im, 1e-12);
    }

    @Test
    public void isTabletPicksTheFullBannerOnALargeScreenOnly() {
        MainActivity phone = launch();
        assertFalse(MainActivity.isTablet(phone));
        assertSame(AdSize.BANNER, ((AdView) ((LinearLayout) phone.findViewById(R.id.adLayout)).getChildAt(0)).getAdSize());
        // Adds the large-screen qualifier, so the next launch reports a tablet and gets the full
        // banner instead of the standard one.
        RuntimeEnvironment.setQualifiers("+large");
        MainActivity tablet = launch();
        assertTrue(MainActivity.isTablet(tablet));
        assertSame(AdSize.FULL_BANNER, ((AdView) ((LinearLayout) tablet.findViewById(R.id.adLayout)).getChildAt(0)).getAdSize());
    }
}
