/*
 * Builds a device-info screen of five cards from SystemInfo calls and shows them in a RecyclerView
 * through InfoAdapter. The GPU card starts empty because the GPU strings need a live GL context. A
 * GLSurfaceView with this fragment as its renderer is added to the screen, and onSurfaceCreated
 * reads the strings on the GL thread. It then posts to the UI thread to remove that view, write
 * the strings into the card at list index 3 and refresh that row. Both steps share the items list
 * and adapter, so loadItems must finish before the GL view is attached.
 */
package com.selteno.launcher.cleaner.fragments;

import android.app.ActivityManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selteno.launcher.R;
import com.selteno.launcher.cleaner.info.InfoAdapter;
import com.selteno.launcher.cleaner.model.PlaceholderPair;
import com.selteno.launcher.cleaner.model.RecordBase;
import com.selteno.launcher.cleaner.model.StringPair;
import com.selteno.launcher.cleaner.model.StringQuintet;
import com.selteno.launcher.cleaner.model.StringTriple;
import com.selteno.launcher.cleaner.model.TextTriple;
import com.selteno.launcher.cleaner.utils.SystemInfo;
import com.selteno.launcher.model.Temperature;
import com.dramerio.genericthemelibrary.views.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoFragment extends BaseFragment implements GLSurfaceView.Renderer {

    private GLSurfaceView glView;
    private ViewGroup container;

    private InfoAdapter adapter;

    /**
     * Written on the GL thread in onSurfaceCreated and read on the UI thread by the runnable it
     * posts.
     */
    private String vendor = "";
    private String renderer = "";
    private String version = "";

    private List<RecordBase> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_device_info, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadItems();

        // Temporary GL surface, only used to read the GPU strings
        container = findViewById(R.id.gpu_renderer);
        glView = new GLSurfaceView(getActivity());
        // setRenderer starts the view's render thread; adding the view to the container lets its
        // surface be created, which calls onSurfaceCreated.
        glView.setRenderer(this);
        container.addView(glView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL render thread, so the view and adapter work below is posted to the UI
        // thread.
        vendor = gl.glGetString(GL10.GL_VENDOR);
        version = gl.glGetString(GL10.GL_VERSION);
        renderer = gl.glGetString(GL10.GL_RENDERER);

        // If the fragment is no longer attached, the strings stay in the fields and the card is
        // not updated.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeView(glView);

                    // Index 3 is the TextTriple GPU card because loadItems adds the cards in a
                    // fixed order; changing that order breaks this cast.
                    TextTriple info = (TextTriple) items.get(3);

                    info.setFirst(vendor);
                    // Versions longer than 30 characters are cut: a 45-character string keeps
                    // characters 0 through 29.
                    if (version.length() > 30) {
                        info.setSecond(version.substring(0, 30));
                    } else {
                        info.setSecond(version);
                    }
                    info.setThird(renderer);
                    // Only row 3 is rebound, so GpuInfoHolder reads the new values from the same
                    // card object.
                    adapter.notifyItemChanged(3);
                }
            });
        }
    }

    /**
     * Required by GLSurfaceView.Renderer; nothing is drawn, since the view is only needed until
     * the GPU strings are read.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

    private void loadItems() {
        // Clearing first keeps the list at exactly five cards if loadItems runs again, which
        // InfoAdapter's position-to-type mapping needs.
        if (items != null) {
            items.clear();
        }

        StringQuintet basicCard = new StringQuintet();
        basicCard.setName("Basic Info");
        basicCard.setIcon(R.drawable.ic_device_info);
        basicCard.setFirst(SystemInfo.getManufacturer());
        basicCard.setSecond(SystemInfo.getModel());
        basicCard.setThird(SystemInfo.getOsVersion());
        basicCard.setFourth(SystemInfo.getScreenResolution(getActivity()));
        basicCard.setFifth(SystemInfo.getCameraMegapixels(getActivity()));

        PlaceholderPair storageCard = new PlaceholderPair();
        storageCard.setName("Storage");
        storageCard.setIcon(R.drawable.ic_storage_info);
        ActivityManager.MemoryInfo memoryInfo = SystemInfo.getMemoryInfo(getActivity());
        if (memoryInfo != null) {
            storageCard.setFirst("Total: " + SystemInfo.formatSize(memoryInfo.totalMem).toString() + "\nFree: "
                    + SystemInfo.formatSize(memoryInfo.availMem).toString());
        }
        SystemInfo.StorageInfo storageInfo = SystemInfo.getStorageInfo();
        storageCard.setSecond("Total: " + SystemInfo.formatSize(storageInfo.totalBytes).toString() + "\nFree: "
                + SystemInfo.formatSize(storageInfo.availableBytes).toString());

        StringTriple cpuCard = new StringTriple();
        cpuCard.setName("CPU");
        cpuCard.setIcon(R.drawable.ic_cpu_info);
        // The CPU model row shows the hardware name; the GL vendor string is the GPU's.
        cpuCard.setFirst(Build.HARDWARE);
        cpuCard.setSecond(SystemInfo.getCpuCount());
        cpuCard.setThird(SystemInfo.getCpuFrequencies());

        TextTriple gpuCard = new TextTriple();
        gpuCard.setName("GPU");
        gpuCard.setIcon(R.drawable.ic_gpu_info);

        StringPair batteryCard = new StringPair();
        batteryCard.setName("Battery");
        batteryCard.setIcon(R.drawable.ic_battery_info);
        batteryCard.setFirst(SystemInfo.getBatteryLevelPercent(getActivity()));
        Temperature temperature = SystemInfo.getBatteryTemperature(getActivity());
        // For example, 30 and 86 from the temperature object give the row text 30 °C / 86 °F.
        batteryCard.setSecond(temperature.getCelsius() + " °C / " + temperature.getFahrenheit() + " °F");

        // This order sets each card's position, and InfoAdapter uses the position as the view
        // type.
        items.add(basicCard);
        items.add(storageCard);
        items.add(cpuCard);
        items.add(gpuCard);
        items.add(batteryCard);

        final RecyclerView recyclerView = findViewById(R.id.info_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter keeps this same list, so the GPU card edited in place later shows after
        // notifyItemChanged.
        adapter = new InfoAdapter(items);
        recyclerView.setAdapter(adapter);
    }

}
