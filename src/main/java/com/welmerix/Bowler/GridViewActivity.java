/*
 * onCreate must set imageStore before loadImages runs, since loadImages reads both the file list
 * and the screen size from it. Both click paths pass on only the grid position: a tap sends it to
 * FullScreenViewActivity as the "position" extra, and a long press builds a CollageActionListener
 * for it that handles whichever menu item is chosen.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Shows the saved collages as a grid of thumbnails. A tap opens the image full screen, a long
 * press offers the adapter's menu items.
 */
public class GridViewActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    GridView gridView;
    ImageGridAdapter gridAdapter;
    /**
     * Untyped list of path strings, replaced by each loadImages call.
     */
    ArrayList imagePaths = new ArrayList();
    CollageStorage imageStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        gridView = (GridView) findViewById(R.id.grid_view);
        imageStore = new CollageStorage(this);
        loadImages();
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    /**
     * Lists the collage files again and shows them three to a row.
     */
    public void loadImages() {
        imagePaths = imageStore.getCollageFiles();
        // Each cell is a third of the screen each way, by integer division; for example a 1080 x
        // 1920 screen gives 360 x 640 cells.
        gridAdapter = new ImageGridAdapter(this, imagePaths, imageStore.getScreenWidth() / 3,
                imageStore.getScreenHeight() / 3);
        gridView.setAdapter(gridAdapter);
    }

    public void openImage(int position) {
        Intent i = new Intent(this, FullScreenViewActivity.class);
        i.putExtra("position", position);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        openImage(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(gridAdapter.menuItems, new CollageActionListener(this, position));
        builder.show();
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
