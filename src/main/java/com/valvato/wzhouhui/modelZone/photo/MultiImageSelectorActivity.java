/*
 * Hosts an image grid fragment and collects the chosen image paths. onCreate registers with
 * ActivityHolder, which onDestroy undoes, and passes the maximum count (default 1), mode 0, the
 * camera flag and the selection list as fragment arguments, then wires the back and commit
 * buttons. The fragment reports through the ImageGridCallback methods. Multi-select adds or
 * removes deduplicated paths and relabels the commit button as done(n/max), enabled only while
 * something is selected; single-select opens CropPhotoActivity with a file Uri instead. Commit
 * returns the list as "select_result" with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.valvato.wzhouhui.modelZone.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.modelZone.activity.CropPhotoActivity;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends FragmentActivity implements ImageGridFragment.ImageGridCallback {

    /**
     * Ordered list of selected paths without duplicates, since onImageSelected checks contains
     * first; it is the list returned on commit.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private Button commitButton;
    private int maxSelectCount;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHolder.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.register(this);
        setContentView(R.layout.activity_default);

        // hide the custom action bar
        findViewById(R.id.cmp_customer_actionbar).setVisibility(View.GONE);

        // Defaults to 1 when the caller gives no "max_select_count".
        maxSelectCount = getIntent().getIntExtra("max_select_count", 1);
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", 0);
        bundle.putBoolean("show_camera", true);
        bundle.putStringArrayList("default_result", selectedPaths);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, ImageGridFragment.class.getName(), bundle);
        transaction.add(R.id.image_grid, fragment).commit();

        // set actions in action bar
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        commitButton = (Button) findViewById(R.id.commit);
        if (selectedPaths != null && selectedPaths.size() > 0) {
            updateCommitButton();
            commitButton.setEnabled(true);
        }
        else {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit with nothing selected does nothing, so the activity stays open.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void updateCommitButton() {
        // With 2 selected and a maximum of 9 the label reads the done text followed by "(2/9)".
        commitButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done), selectedPaths.size(),
                maxSelectCount));
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent intent = new Intent(this, CropPhotoActivity.class);
        if (!path.startsWith("file:")) {
            intent.setData(Uri.parse("file://" + path));
        }
        else {
            intent.setData(Uri.parse(path));
        }
        intent.putExtra("select_result", path);
        // Started without a result request, so this activity returns nothing for single selection.
        startActivity(intent);
    }

    @Override
    public void onImageSelected(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        if (selectedPaths.size() > 0) {
            updateCommitButton();
            // Enabled only when it is currently disabled, that is, on the first selection.
            if (!commitButton.isEnabled()) {
                commitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        // The count label is refreshed first, then replaced by the plain done text and disabled
        // once the list is empty.
        updateCommitButton();
        if (selectedPaths.size() == 0) {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        }
    }
}
