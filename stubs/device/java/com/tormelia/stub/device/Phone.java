/*
 * Device stand-in: plays the phone that runs the app under Robolectric. It launches the manifest's
 * MAIN/LAUNCHER activity as Android would, keeps the activity stack (started activities are
 * created, finished ones destroyed and their results handed back), runs started services (destroyed when stopped), gives
 * the device a location fix, a gallery (media store rows for image files) and a camera answer,
 * and finds, clicks and types into the app's views by resource name.
 * Used by the start (Device) and by the tests.
 */
package com.tormelia.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.app.TabActivity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.tormelia.plugin.zxing.camera.CameraManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** each running service's latest start id */
    private final Map<String, Integer> starts = new HashMap<>();
    private int startId;
    private final Application app = RuntimeEnvironment.getApplication();
    private File cameraAnswer;

    public Phone() {
        setLocation(31.2304, 121.4737, "中国", "上海市", "黄浦区 南京东路");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GalleryProvider.clear();
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        // the speaker plays any sound the app hands it (a scan beep)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Android makes a manifest receiver anew for each broadcast; Robolectric made one before the app's onCreate
        for (ShadowApplication.Wrapper declared : shadowOf(app).getRegisteredReceivers()) {
            Class<? extends BroadcastReceiver> type = declared.broadcastReceiver.getClass();
            app.unregisterReceiver(declared.broadcastReceiver);
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ReflectionHelpers.callConstructor(type).onReceive(context, intent);
                }
            }, declared.intentFilter);
        }
    }

    /** Puts a copy of the image file in the gallery (DCIM/Camera) with its media store row; returns the copy. */
    public File gallery(File image) throws IOException {
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + image.getName());
        copy.getParentFile().mkdirs();
        Files.copy(image.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GalleryProvider.add(copy);
        return copy;
    }

    /** A photo file of one colour, as a camera would leave it (for gallery() and camera()). */
    public static File photo(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The photo the camera takes when the app next asks it for one (null: the user cancels). */
    public void camera(File image) {
        cameraAnswer = image;
    }

    /** Answers a camera intent: the photo is written to the app's EXTRA_OUTPUT file, then the result goes back. */
    private void takePhoto(ShadowActivity.IntentForResult started) {
        int result = Activity.RESULT_CANCELED;
        android.net.Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (cameraAnswer != null && out != null) {
            try {
                Files.copy(cameraAnswer.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                result = Activity.RESULT_OK;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cameraAnswer = null;
        }
        shadowOf(top()).receiveResult(started.intent, result, null);
    }

    /** Sets the device's last known fix; the address parts ride in the fix's extras. */
    public void setLocation(double lat, double lng, String country, String city, String street) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("country", country);
        extras.putString("city", city);
        extras.putString("street", street);
        extras.putString("desc", country + " " + city + " " + street);
        fix.setExtras(extras);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Installs another app's package on the phone (e.g. com.tencent.mm, which the share SDK stand-ins look for). */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private boolean offline;
    private String proxyHost;
    private android.net.NetworkInfo network;

    /** Turns the phone's connection off (no active network; no host resolves, so the app's requests fail) or on again. */
    public void network(boolean on) {
        android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
        if (!on && !offline) {
            proxyHost = System.getProperty("http.proxyHost");
            network = manager.getActiveNetworkInfo();
            System.setProperty("http.proxyHost", "offline.invalid");
            shadowOf(manager).setActiveNetworkInfo(null);
        } else if (on && offline) {
            System.setProperty("http.proxyHost", proxyHost);
            shadowOf(manager).setActiveNetworkInfo(network);
        }
        offline = !on;
    }

    /**
     * Drags a list as a finger does, down from near its top or up from near its bottom by most of its
     * height, then lets go: a list at its start (or end) is pulled, one elsewhere scrolls.
     */
    public void pull(String idName, boolean down) {
        View view = find(idName);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * (down ? 0.15f : 0.85f);
        float by = view.getHeight() * (down ? 0.7f : -0.7f) / 10;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y + by * Math.min(i, 10), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** Starts the activity the manifest names MAIN/LAUNCHER. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(main, -1);
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                // the new activity is its task's only one: the task's others are finished
                stack.forEach(others -> others.get().finish());
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs posted work and follows the activities and services that it starts or finishes. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                    takePhoto(started);
                    changed = true;
                    continue;
                }
                if (started.intent.getComponent() == null) {
                    System.out.println("device: no app handles " + started.intent);
                    continue;
                }
                open(started.intent, started.requestCode);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                changed |= stopService(service.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(services.keySet())) {
                // stopped by itself after its latest start, as an IntentService is once its work is done
                if (shadowOf(services.get(name).get()).isStoppedBySelf() && shadowOf(services.get(name).get()).getStopSelfId() == starts.get(name)) {
                    changed |= stopService(name);
                }
            }
            // a tab's finish goes to its group, as Activity.finish hands a child's to finishFromChild
            if (shown() != top() && shown().isFinishing()) {
                Activity tab = shown();
                shadowOf(tab).resetIsFinishing();
                top().finishFromChild(tab);
                changed = true;
            }
            changed |= dropFinished();
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            starts.put(name, ++startId);
            controller.withIntent(intent).startCommand(0, startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean stopService(String name) {
        ServiceController<? extends Service> stopped = services.remove(name);
        starts.remove(name);
        if (stopped != null) {
            stopped.destroy();
        }
        return true;
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (wasTop) {
                controller.pause();
            }
            controller.stop().destroy();
            if (requestCode >= 0 && i > 0) {
                ShadowActivity shadow = shadowOf(activity);
                // as ActivityGroup hands a result to the embedded activity that asked for it (the tab shown)
                Activity below = stack.get(i - 1).get();
                Activity tab = below instanceof ActivityGroup ? ((ActivityGroup) below).getLocalActivityManager().getCurrentActivity() : null;
                shadowOf(tab != null ? tab : below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** The latest showing dialog of the top activity (or of no activity): those of activities below are hidden. */
    /** Whether the activity is the top one or the tab showing in it. */
    private boolean onTop(Context activity) {
        return activity == top() || top() instanceof ActivityGroup
                && ((ActivityGroup) top()).getLocalActivityManager().getCurrentActivity() == activity;
    }

    /** The activity whose screen shows: the top one, or the tab showing in it. */
    public Activity shown() {
        Activity tab = top() instanceof ActivityGroup ? ((ActivityGroup) top()).getLocalActivityManager().getCurrentActivity() : null;
        return tab != null ? tab : top();
    }

    /** Shows the tab of the top activity's TabHost with this tag. */
    public void tab(String tag) {
        ((TabHost) top().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle();
    }

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && (onTop(context) || !(context instanceof Activity))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Waits until the app's requests and posted work are done; work posted for the next few
     * seconds after the wait's start or the last request runs too (the clock moves on to it once
     * no request is out), work further off does not: so work that keeps posting itself (a cursor's
     * blink) ends the wait once only it remains.
     */
    public void waitIdle() {
        long end = System.currentTimeMillis() + 60000;
        long until = SystemClock.uptimeMillis() + 5000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            settle();
            boolean requests = requestsInFlight() > 0;
            if (requests) {
                until = SystemClock.uptimeMillis() + 5000;
            }
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long ahead = next.toMillis() - SystemClock.uptimeMillis();
            if (!requests && next.toMillis() > 0 && next.toMillis() <= until) {
                shadowOf(Looper.getMainLooper()).idleFor(Math.max(ahead, 0), TimeUnit.MILLISECONDS);
                quiet = 0;
                continue;
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requests;
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = busy ? 0 : quiet + 1;
        }
        settle();
    }

    /**
     * Waits (up to 60 rounds of waitIdle) until the condition holds, then until the app is idle: a
     * condition on the server's state holds before the app has handled the server's answer.
     */
    public void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            waitIdle();
        }
        waitIdle();
    }

    /** The app's Volley requests not yet delivered (its RequestQueue's current requests). */
    private int requestsInFlight() {
        for (java.lang.reflect.Field field : app.getClass().getDeclaredFields()) {
            if (field.getType() == com.android.volley.RequestQueue.class) {
                try {
                    field.setAccessible(true);
                    Object queue = field.get(app);
                    if (queue == null) {
                        return 0;
                    }
                    java.lang.reflect.Field current = queue.getClass().getDeclaredField("mCurrentRequests");
                    current.setAccessible(true);
                    java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
                    synchronized (requests) {
                        return requests.size();
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return 0;
    }

    /** The window the user sees on top: a showing dialog, a showing popup, or the top activity. */
    public View screen() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return top().getWindow().getDecorView();
    }

    /** Finds a view by the app's id name, else by an android id name (button1 of a dialog...). */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View view = id == 0 ? null : screen().findViewById(id);
        if (view == null && id != 0) {
            view = shown().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + shown().getClass().getSimpleName());
        }
        return view;
    }

    public void click(String idName) {
        View view = find(idName);
        if (!view.isShown()) {
            throw new IllegalStateException(idName + " is not shown on " + shown().getClass().getSimpleName());
        }
        view.performClick();
        settle();
    }

    /** Types into a field as a keyboard does: the field takes focus, its text is selected and deleted, then the text goes in a character at a time. */
    public void type(String idName, String text) {
        TextView field = (TextView) find(idName);
        field.requestFocus();
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.setSelection(0, field.length());
        keyboard.commitText("", 1);
        text.codePoints().forEach(c -> {
            keyboard.commitText(new String(Character.toChars(c)), 1);
            shadowOf(Looper.getMainLooper()).idle();
        });
        settle();
    }

    /** Sends a text field its keyboard's action (search, send, done...), as the IME key does. */
    public void ime(String idName) {
        TextView view = (TextView) find(idName);
        view.onEditorAction(view.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /** Taps an AdapterView's row (adapter position) as a finger does: a touch down and up on a spot of it. */
    public void item(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // off screen: the finger scrolls the list to it first
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        if (row == null) {
            throw new IllegalStateException("row " + position + " of " + idName + " is not on screen");
        }
        // a finger aims at the row, not at a button or picture inside it: the middle, else the first free spot
        for (int i = -1; i < 16; i++) {
            float x = row.getWidth() * (i < 0 ? 0.5f : (i % 4 * 2 + 1) / 8f), y = row.getHeight() * (i < 0 ? 0.5f : (i / 4 * 2 + 1) / 8f);
            if (i == 15 || !clickableAt(row, x, y)) {
                touch(list, row.getLeft() + x, row.getTop() + y);
                return;
            }
        }
    }

    /** Whether a clickable view inside the group covers the point (in the group's coordinates). */
    private static boolean clickableAt(View group, float x, float y) {
        for (int i = group instanceof ViewGroup ? ((ViewGroup) group).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) group).getChildAt(i);
            float cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
            if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                    && (child.isClickable() || clickableAt(child, cx, cy))) {
                return true;
            }
        }
        return false;
    }

    /** Sets a rating bar's stars as a finger does: a tap on the middle of the last step (half star...) of that many stars. */
    public void stars(String idName, float stars) {
        RatingBar bar = (RatingBar) find(idName);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + width * (stars - bar.getStepSize() / 2) / bar.getNumStars(), bar.getHeight() / 2f);
    }

    /** A finger's tap on the view at (x, y) in its own coordinates; then the clock moves past the pressed state, when a list acts on a tap. */
    private void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        settle();
    }

    /** Drags a pager (ViewPager) right to left by most of its width, to its next page. */
    public void swipe(String idName) {
        ViewPager pager = (ViewPager) find(idName);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            pager.fakeDragBy(-pager.getWidth() / 15f);
        }
        pager.endFakeDrag();
        // the settling scroll runs frame by frame as the pager is drawn; nothing draws here, so run its frames
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        settle();
    }

    /**
     * Points the camera at an image file: the top activity's preview surfaces come up, then the open
     * camera hands one preview frame (NV21, the image scaled to the preview size) to its callback.
     */
    public void qr(String path) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        List<SurfaceView> surfaces = new ArrayList<>();
        findSurfaces(top().getWindow().getDecorView(), surfaces);
        for (SurfaceView surface : surfaces) {
            SurfaceHolder holder = surface.getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        settle();
        Camera camera = CameraManager.get() == null ? null : CameraManager.get().getCamera();
        if (camera == null) {
            throw new IllegalStateException("no open camera on " + top().getClass().getSimpleName());
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int rgb = image.getRGB(x * image.getWidth() / size.width, y * image.getHeight() / size.height);
                frame[y * size.width + x] = (byte) ((((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    private static void findSurfaces(View view, List<SurfaceView> out) {
        if (view instanceof SurfaceView) {
            out.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSurfaces(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void back() {
        Dialog dialog = dialog();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (dialog != null) {
            dialog.cancel();
        } else if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            // the key goes to the focused window: the tab's, on a screen of tabs
            shown().onBackPressed();
        }
        settle();
    }

    /** The texts of the visible screen, in view order, with the words the placeholder buttons write. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        View screen = screen();
        if (screen != top().getWindow().getDecorView()) {
            collect(screen, out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof com.tormelia.common.view.WordImageButton && view.getContentDescription() != null) {
            out.add(view.getContentDescription().toString());
        }
        if (view instanceof android.webkit.WebView) {
            out.addAll(((WebViewShadow) org.robolectric.shadow.api.Shadow.extract(view)).shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves target/screens/NAME.png of the top activity, with a showing dialog or popup over it. */
    public File shot(String name) throws IOException {
        View base = top().getWindow().getDecorView();
        int width = Math.max(1, base.getWidth()), height = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        View over = screen();
        if (over != base) {
            canvas.drawColor(0x66000000);
            boolean popup = dialog() == null;
            canvas.translate((width - over.getWidth()) / 2f, popup ? height - over.getHeight() : (height - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
